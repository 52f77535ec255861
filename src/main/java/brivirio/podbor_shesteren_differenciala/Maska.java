/*
 * Converts between checked-position arrays and strings of '1' and '0'. getMaska writes one
 * character per stored entry in index order, not by key, and setMaska maps character i to key i.
 */
package brivirio.podbor_shesteren_differenciala;

import android.util.SparseBooleanArray;

public  class Maska {

    public Maska (){}

    public String getMaska(SparseBooleanArray arr){
        String maska1="";
        for(int i=0;i<arr.size();i++){
            if(arr.valueAt(i)==true)maska1 = maska1+"1";
            else maska1=maska1+"0";
        }
        return maska1;
    }

    public SparseBooleanArray setMaska(String arr){
        SparseBooleanArray maska = new SparseBooleanArray();
        for(int i=0;i<arr.length();i++){
            if(arr.charAt(i)=='1') maska.append(i,true);
            else maska.append(i,false);
        }
        return maska;
    }
}
