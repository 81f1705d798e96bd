/*
 * Lazily created single instance holding one Boolean flag. The synchronized getInstance makes
 * concurrent first callers share the same object.
 */
package com.galnevel.in.sewellsplay;

public class TermsGloble {

    private static TermsGloble instance;

    // Global variable
    private Boolean Flag = false;

    public Boolean getFlag() {
        return Flag;
    }

    /**
     * Accepts null, so getFlag may return null after setFlag(null).
     */
    public void setFlag(Boolean flag) {
        this.Flag = flag;
    }

    public static synchronized TermsGloble getInstance(){
        if(instance==null){
            instance=new TermsGloble();
        }
        return instance;
    }
}
