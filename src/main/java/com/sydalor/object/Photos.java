/*
 * Plain record for one photo; isLiveURL starts true on each new instance, unlike the other fields,
 * which start at Java defaults.
 */
package com.sydalor.object;

public class Photos {

    public long pp_id;
    public boolean isLiveURL = true;
    public int type;
    public String photo;
    public String created_date;
    public long pt_id;

}
