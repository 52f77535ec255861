/*
 * Edits the list of transmission ratios that the main screen offers in its spinner. The list is
 * read from the shared "myset" preferences under "s_diff" as one space-separated string and shown
 * in a ListView through an ArrayAdapter built over the same ArrayList. Every add or remove writes
 * the whole adapter content back through saves. A long press asks for confirmation before
 * removing, and the add button parses and formats the typed number before it joins the list.
 */
package brivirio.podbor_shesteren_differenciala;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class List_Diffs extends Activity {
    public EditText et_add;
    ListView lV_diffs;
    ArrayAdapter<String> ad;
    KeyListener key_listener_diff;
    SharedPreferences.Editor ed1;
    String s_diff_buff;
    ArrayList<String> podbor;
    /**
     * Static and reassigned on each creation; saves depends on it having been set in onPostCreate
     * first.
     */
    public static SharedPreferences my_pref;

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.diffs);

        et_add = (EditText) findViewById(R.id.et_diffs_add);
        lV_diffs = (ListView) findViewById(R.id.lv_diffs);
        my_pref = getSharedPreferences("myset",MODE_MULTI_PROCESS);

        // Five ratios serve as the default until anything is saved. Splitting on single spaces
        // drops the trailing empty piece that saves leaves, so "8.100000 4.000000 " gives two
        // items.
        s_diff_buff = my_pref.getString("s_diff","7.957750 8.116894 4.000000 8.057226 5.305169");
        podbor = new ArrayList<String> (Arrays.asList(s_diff_buff.split(" ")));
        ad=new ArrayAdapter<>(this, R.layout.my_list_item_1_2, podbor);
        lV_diffs.setAdapter(ad);

        final Activity diffs = this;
        lV_diffs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if(parent.getCount()>1){ // если передаточных чисел больше 1 то можно и удалять, иначе не трогайте иначе программе поплохеет
                    // удаляем по значению выбранного элемента
                    final String diff_sel = parent.getItemAtPosition(position).toString();

                    AlertDialog.Builder b = new AlertDialog.Builder(diffs);
                    b.setMessage(getResources().getString(R.string.vy_hotite_udalit)+diff_sel+" ?");
                    b.setCancelable(false);
                    b.setPositiveButton(R.string.Da, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ArrayAdapter.remove drops the first item equal to the chosen text,
                            // so when a value is listed twice only one copy goes.
                            ad.remove(diff_sel);
                            ad.notifyDataSetChanged(); // перестраиваем адаптер
                            saves(ad); // на сохранение
                        }
                    });
                    b.setNegativeButton(R.string.Net, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                b.show();
            }
                return false;
            };
        });
    }

    public void oc_diffs_add(View view){
        // Six decimals like the defaults, e.g. 8.1 becomes "8.100000". The separator follows the
        // device locale; empty or non-numeric input adds nothing.
        DecimalFormat df = new DecimalFormat("##.000000");
        String et_add_tmp_str;
        try {
            // The "##" integer part is optional, so 0.5 is written as ".500000" without a leading
            // zero.
            et_add_tmp_str = df.format(Double.parseDouble(String.valueOf(et_add.getText())));
        } catch (NumberFormatException e) {
            return;
        }
        ad.add(et_add_tmp_str);
        ad.notifyDataSetChanged(); // перестраиваем адаптер
        saves(ad); // на сохранение
        et_add.setText(""); //затираем поле ввода
    }

    /**
     * Rebuilds the preference string from scratch in adapter order, each value followed by one
     * space. apply updates the in-memory preferences at once, so the main screen's onResume sees
     * the new list on return.
     */
    public void saves(ArrayAdapter ad_d){
        ed1 = my_pref.edit(); // заносим в преференсы строку из значений через пробел
        String ed2="";
        for (int i=0;i<ad_d.getCount();i++){

            ed2 = ed2+ad_d.getItem(i)+" ";
        }

        ed1.putString("s_diff",ed2);

        ed1.apply();
    }

    /**
     * Saves once more even though each add and remove already saved, then closes the screen.
     */
    public void oc_diffs_saveexit(View view) {
        saves(ad);
        finish();

    }


}
