package vn.alleren.ioffice.models;

import java.util.ArrayList;
import java.util.List;

/**
 * An agency (or a recipient group), filled by DataManager's parsers; arrChild holds the agencies
 * under a root agency.
 */
public class AgencyModel {
    /**
     * Empty, not null, so a not-yet-chosen agency can be tested with isEmpty().
     */
    private String id = "";
    private String code;
    private String name;
    /**
     * Starts empty rather than null, so a leaf agency can be iterated without a check. setArrChild
     * can still store null.
     */
    private List<AgencyModel> arrChild = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AgencyModel> getArrChild() {
        return arrChild;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setArrChild(List<AgencyModel> arrChild) {
        this.arrChild = arrChild;
    }
}
