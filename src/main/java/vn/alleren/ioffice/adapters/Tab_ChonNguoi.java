package vn.alleren.ioffice.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.gson.JsonArray;

import org.json.JSONException;
import org.json.JSONObject;

import vn.alleren.ioffice.sms.Fragment_SMS_ChooseReceiver;

/**
 * ViewPager2 adapter with two receiver-picker pages, built with the arguments 1 and 2; the
 * instance last handed to the pager for each page is kept so its selection can be read back.
 */
public class Tab_ChonNguoi extends FragmentStateAdapter {

    private Fragment[] arr_fragment = new Fragment[2];
    public Tab_ChonNguoi(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        arr_fragment[0] = new Fragment_SMS_ChooseReceiver(1);
        arr_fragment[1] = new Fragment_SMS_ChooseReceiver(2);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions at or past the array length return null despite the NonNull contract;
        // getItemCount keeps ViewPager2 within 0..1. Each call gives a new page, as the pager
        // may ask again for a page whose fragment it destroyed.
        if(position < arr_fragment.length){
            arr_fragment[position] = new Fragment_SMS_ChooseReceiver(position + 1);
            return arr_fragment[position];
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return arr_fragment.length;
    }

    /**
     * Returns null when the fragment's getReceiver throws JSONException, so callers must check for
     * null.
     */
    public JSONObject getReceiver(int pos){
        JSONObject res = null;
        // pos is not range-checked; anything other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        Fragment_SMS_ChooseReceiver f = (Fragment_SMS_ChooseReceiver)arr_fragment[pos];
        try {
            res = f.getReceiver();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    public JsonArray getReceiverSendDH(int pos){
        Fragment_SMS_ChooseReceiver f = (Fragment_SMS_ChooseReceiver)arr_fragment[pos];
       return f.getReceiverSendDH();

    }
}
