/*
 * Holds one service entry parsed by DumpServices. isBindOtherUid is true when any binding uid text
 * differs from meUid, and false with no bindings; meUid "u0a50" with ["u0a50","u0a60"] gives true.
 */
package com.lenovo.policycenter.utils.dump;

import com.lenovo.policycenter.utils.StringUtils;

import java.util.ArrayList;

public class ServiceRecord
{
    public String meUid;
    public String bindPkg;
    public ArrayList<String> bindUid = new ArrayList<String>(1);
    public long lifeTime = 0;
    public boolean createdFromFg = false;

    public boolean isBindOtherUid() {
        if(bindUid.isEmpty()) return false;
        for(int i=0;i< bindUid.size();i++) {
            if(!StringUtils.equals(meUid, bindUid.get(i))) return true;
        }
        return false;
    }
}
