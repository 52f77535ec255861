/*
 * Shows a multi-choice grid of the 83 tooth counts from 18 to 100 and lets the user mark which
 * gears the search may use. The choice is stored in the "myset" preferences under "flags" as a
 * string of '1' and '0', one character per grid position, which the main screen's search turns
 * back into tooth counts.
 */
package brivirio.podbor_shesteren_differenciala;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

public class List_Gears extends Activity {
    Gears g;
    SharedPreferences.Editor ed1;
    SharedPreferences mPref;
    String flags_gears;
    String def_string;
    Integer[] iz;
    GridView lVG;

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.menu_gears);

        mPref = getSharedPreferences("myset", MODE_MULTI_PROCESS);
        String gflags = "flags";

        // сетка шестерён с множественным выбором
        lVG = (GridView) findViewById(R.id.gridView);
        lVG.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        g = new Gears();
        def_string = g.getDefString();
        // With nothing saved yet, the default string from Gears marks every gear.
        flags_gears = mPref.getString(gflags, def_string);

        iz = g.getGArr(18,100);


        final ArrayAdapter<Integer> adapter = new ArrayAdapter<>(this, R.layout.menu_gears_item, iz);
        lVG.setAdapter(adapter);
        // цикл отметки в гриде
        for (int i=0; i<flags_gears.length();i++){

            // Setting false explicitly, not only true, gives each position an entry in the
            // checked-positions array, which Maska turns into one character per entry.
            if(flags_gears.charAt(i)=='1') {lVG.setItemChecked(i,true);}
            else{
                lVG.setItemChecked(i,false);
            }
        }

    }

    public void gear_chall(View view){
        // это кнопка для отметки всех делаем - по количеству шестёрен, а не тупо что есть в набор
        for(int i=0; i<g.getSize();i++){
            lVG.setItemChecked(i,true);
        }
    }

    public void gears_unch(View view){
        for(int i=0; i<g.getSize();i++){
            lVG.setItemChecked(i,false);
        }
    }

    public void gear_saveexit(View view){
        // нажатие сохр + выход
        SparseBooleanArray sel_zg = lVG.getCheckedItemPositions();
        // ключ - позиция в сетке, число зубьев = позиция + 18

        if(sel_zg.indexOfValue(true)>=0) {
            // Reached only when at least one position is checked, so this screen never stores a
            // mask with no gear selected.
            Maska maska = new Maska();

            String maska1 = maska.getMaska(sel_zg);
            ed1 = mPref.edit();
            ed1.putString("flags", maska1);
            ed1.apply();

            finish();
        }
        else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.ne_vybrana_shesternya, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
