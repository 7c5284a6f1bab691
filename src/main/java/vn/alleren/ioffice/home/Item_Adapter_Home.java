/*
 * Row data for Adapter_Recycler_Home: label, drawable resource id and badge count, where a
 * negative count hides the badge.
 */
package vn.alleren.ioffice.home;

public class Item_Adapter_Home {
    public String		sLable	=	"";
    public int			iIcon;
    public int nNotification = 0;

    public Item_Adapter_Home(String sLable,int iIcon,int nNotification) {
        this.sLable = sLable;
        this.iIcon = iIcon;
        this.nNotification = nNotification;
    }
}
