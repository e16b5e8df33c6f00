/*
 * Holds the display data for one material entry (name, image resource id, URL, type) together with
 * a slash-separated list of machines and the currently selected print value. isShow compares those
 * last two to decide whether the entry is shown. Entries with no machine list are always shown.
 */
package com.obvovan.diagnosis.gt.dev.object;

public class MaterialObject {
    private String material_Name;
    private int material_img;
    private String material_url;
    private String material_type;
    private String material_machine;
    private String currentPrint;

    public MaterialObject() {
    }

    /**
     * Type, machine and currentPrint stay null here, so isShow returns true until
     * setMaterial_machine is called.
     */
    public MaterialObject(String material_Name, int material_img, String material_url) {
        this.material_Name = material_Name;
        this.material_img = material_img;
        this.material_url = material_url;
    }

    public String getCurrentPrint() {
        return currentPrint;
    }

    public void setCurrentPrint(String currentPrint) {
        this.currentPrint = currentPrint;
    }

    public String getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(String material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_machine() {
        return material_machine;
    }

    public void setMaterial_machine(String material_machine) {
        this.material_machine = material_machine;
    }

    public String getMaterial_Name() {
        return material_Name;
    }

    public void setMaterial_Name(String material_Name) {
        this.material_Name = material_Name;
    }

    public int getMaterial_img() {
        return material_img;
    }

    public void setMaterial_img(int material_img) {
        this.material_img = material_img;
    }

    public String getMaterial_url() {
        return material_url;
    }

    public void setMaterial_url(String material_url) {
        this.material_url = material_url;
    }

    /**
     * A null machine list means no restriction. Otherwise the list is split on "/" and each part
     * must equal currentPrint exactly and case-sensitively. For example, "A/B" with currentPrint
     * "B" gives ["A","B"] and returns true, while currentPrint "C" or null returns false.
     */
    public boolean isShow() {
        if(material_machine != null) {
            String[] strArray = material_machine.split("/");
            for (int i = 0; i < strArray.length; i++) {
                if (strArray[i].equals(currentPrint)) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }
}
