/*
 * Finds sets of four differential change gears A, B, C, D whose ratio A·C/(B·D) lies within
 * 0.00001 of k·sin(angle)/module, where k is picked in a spinner, the angle in three pickers and
 * the module typed in. clk_ras packs the inputs into a Gear and runs the inner PereBor AsyncTask,
 * which reads the selected tooth counts from the "flags" preference, tries every ordered
 * combination in the background and returns the matches ordered by deviation. onPostExecute fills
 * the results list, and tapping a row opens a message with the settings and that combination.
 * Ratios and gear choices come from the "myset" preferences written by List_Diffs and List_Gears.
 */
package brivirio.podbor_shesteren_differenciala;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends Activity {
    // задача - подбор венцов шестерней дифференциала
    public static SharedPreferences my_pref;
    public String[] podbor;
    ListView lV;
    Spinner lV_main_diffs;
    ArrayList<String>arr_main_diffs;
    ArrayAdapter <String> ad_lv_main_diffs;
    ArrayList<Integer> zg0;
    Button btn_sta, btn_clr, btn_ex;
    public static final String TAG="MyApp";
    Gear g1;

    PereBor perebor;
    ProgressBar doprog;
    int grad, min, sec;
    SlidingMenu slMenu;
    public NumberPicker np1,np2,np3;
    View header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // надо пробить размер по длине и по ширине
        DisplayMetrics dMetr = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dMetr);
        slMenu = new SlidingMenu(this);
        slMenu.setMode(SlidingMenu.RIGHT);
        slMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slMenu.setFadeDegree(0.35f);
        slMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slMenu.setMenu(R.layout.menu_set);
        // The sliding menu takes the screen width divided by 1.2, e.g. 600 px of a 720 px wide
        // display.
        slMenu.setBehindWidth((int) (dMetr.widthPixels / 1.2));
        Log.d("Res",String.valueOf(dMetr.widthPixels)) ;

        my_pref = getSharedPreferences("myset", MODE_MULTI_PROCESS);

        doprog=(ProgressBar)findViewById(R.id.progressBar); //Настроить ProgressBar
        doprog.setVisibility(View.INVISIBLE); //сделать его невидимым
        sec=0;min=0;grad=0;

        // Ratios come from the same "s_diff" preference that List_Diffs edits, with the same five
        // defaults; the spinner's adapter is built over this list.
        arr_main_diffs = new ArrayList<> (Arrays.asList(my_pref.getString("s_diff","7.957750 8.116894 4.000000 8.057226 5.305169").split(" ")));

        lV = (ListView) findViewById(R.id.listView);
        lV_main_diffs = (Spinner) findViewById(R.id.spinner_main_diffs);

        np1 = (NumberPicker) findViewById(R.id.numberPicker);
        np2 = (NumberPicker) findViewById(R.id.numberPicker2);
        np3 = (NumberPicker) findViewById(R.id.numberPicker3);

        final EditText modul = (EditText) findViewById(R.id.et_modul);
        modul.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null when the call comes from an editor action rather than a key
                // press, so only an Enter key event hides the keyboard here.
                if(event!=null){
                    if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(modul.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
                return false;
            }
        });
        ad_lv_main_diffs= new ArrayAdapter<>(this,R.layout.my_simple_list_item_activated_1,arr_main_diffs);
        lV_main_diffs.setAdapter(ad_lv_main_diffs);

        np1.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Each picker pads to two digits and appends its unit mark, e.g. 7 on the degree
                // picker shows as "07 °".
                return String.format("%02d \u00B0 ",value);
            }
        });

        np2.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d \'",value);
            }
        });

        np3.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d ''",value);
            }
        });

        // Minutes and seconds range from 0 to 59 and degrees from 0 to 45; these bounds decide
        // which angles can reach the search.
        np2.setMaxValue(59);
        np2.setMinValue(0);
        np3.setMaxValue(59);
        np3.setMinValue(0);
       np1.setMaxValue(45);
       np1.setMinValue(0);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_main,menu);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open sliding menu first instead of leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && slMenu.isMenuShowing()) {
            slMenu.toggle();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        doprog=(ProgressBar)findViewById(R.id.progressBar); //Настроить ProgressBar
        doprog.setVisibility(View.INVISIBLE); //сделать его невидимым
        // The spinner's adapter keeps the list it was built with, so the fresh values are copied
        // into it through clear and add; reassigning arr_main_diffs alone would not change what
        // the spinner shows.
        arr_main_diffs = new ArrayList<> (Arrays.asList(my_pref.getString("s_diff","7.957750 8.116894 4.000000 8.057226 5.305169").split(" ")));
        ad_lv_main_diffs.clear();
        for(String ar2:arr_main_diffs) {
            ad_lv_main_diffs.add(ar2);
        }
        ad_lv_main_diffs.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingMain.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the module, zeroes the three angle pickers and detaches the results adapter.
     */
    public void clc_but_reset(View view){
        final NumberPicker np1 = (NumberPicker) findViewById(R.id.numberPicker);
        final NumberPicker np2 = (NumberPicker) findViewById(R.id.numberPicker2);
        final NumberPicker np3 = (NumberPicker) findViewById(R.id.numberPicker3);
        final EditText modul = (EditText) findViewById(R.id.et_modul);
        modul.setText("");
        np2.setValue(0);
        np1.setValue(0);
        np3.setValue(0);
        this.lV.setAdapter(null);
    }

    public void clc_but_exit(View view){
       finish();
    }

    /**
     * Starts a search: hides the keyboard and the three buttons, clears the previous results,
     * copies angle, ratio and module into a new Gear and hands it to a new PereBor. The buttons
     * reappear in onPostExecute, or right away when parsing fails, so only one search can be
     * started from this screen at a time.
     */
    public void clk_ras(View view){
        final EditText modul = (EditText) findViewById(R.id.et_modul);
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus().getApplicationWindowToken() != null){
            in.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        g1= new Gear();
        btn_sta = (Button) findViewById(R.id.button_start);
        btn_sta.setVisibility(View.INVISIBLE);
        btn_clr = (Button) findViewById(R.id.button_sbros);
        btn_clr.setVisibility(View.INVISIBLE);
        btn_ex = (Button) findViewById(R.id.button_exit);
        btn_ex.setVisibility(View.INVISIBLE);

        if(header!=null) {lV.removeHeaderView(header);} //если в списке есть header это когда имелась хоть одна комбинация, его убираем
        lV.setAdapter(null); //и лист чистим перед запуском

        NumberPicker np1 = (NumberPicker) findViewById(R.id.numberPicker);
        NumberPicker np2 = (NumberPicker) findViewById(R.id.numberPicker2);
        NumberPicker np3 = (NumberPicker) findViewById(R.id.numberPicker3);

        g1.gr = np1.getValue();
        g1.mi = np2.getValue();
        g1.se = np3.getValue();
        try {
            // Both ',' and '.' are read as the decimal separator.
            g1.k = Double.parseDouble(lV_main_diffs.getSelectedItem().toString().replaceAll("[,.]","."));
            g1.mo = Double.valueOf(modul.getText().toString().replaceAll("[,.]","."));
        }
        catch (Exception e){
            // An empty or non-numeric value starts no search; the buttons come back.
            btn_sta.setVisibility(View.VISIBLE);
            btn_clr.setVisibility(View.VISIBLE);
            btn_ex.setVisibility(View.VISIBLE);
            return;
        }


        // An AsyncTask executes only once, so each press needs a new instance.
        perebor = new PereBor();
        perebor.execute(g1);
    };

    public void mainsetting(View view){
        slMenu.showMenu();
    }

    public void menu_gears2(View view){
        Intent intent = new Intent(this, List_Gears.class );
        startActivity(intent);
    }

    public void btn_gears_exit(View v){
        slMenu.toggle(true);
    }

    public void btn_txt_ch_diff(View view){
        Intent intent = new Intent(this,List_Diffs.class);
        startActivity(intent);
    }


//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class PereBor extends AsyncTask<Gear,Integer, ArrayList<String>> {
    // реализация потока для полного перебора всех шестерён
        ArrayList<String> res_gear;
        /**
         * The same matches as res_gear, reordered by absolute deviation.
         */
        ArrayList<String> res_gear2;
        /**
         * Parallel to res_gear: at each index, the absolute deviation of that combination in
         * millionths, rounded.
         */
        ArrayList<Long> sertData;
        double k;
        int gr2,i1,i2,i3,i4;
        double m2;
        int min2;
        int sec2;
        Gears zgg;
        double unn,a2,c,d;

        /**
         * Tooth counts of the selected gears in ascending order, built from the "flags" mask.
         */
        Integer[] zg;
        String def_string, arr;
        ProgressBar doprog;
        /**
         * Number of selected gears; each of the four nested loops runs this many times.
         */
        int ts;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            zgg = new Gears();
            res_gear=new ArrayList<>();
            res_gear2=new ArrayList<>();
            sertData=new ArrayList<>();
            def_string=zgg.getDefString();
            // Reads the same "flags" mask List_Gears saves; position i stands for i+18 teeth, so a
            // mask starting "0110" yields 19 and 20 first.
            arr=my_pref.getString("flags",def_string);
            zg = zgg.getGArr(arr);

            ts=zg.length;
            Toast toast2 = Toast.makeText(getApplicationContext(), R.string.dlya_sms, Toast.LENGTH_LONG);
            toast2.show();
            doprog=(ProgressBar)findViewById(R.id.progressBar); //Настроить ProgressBar
            doprog.setMax(ts);//максимум - число выбранных шестерён
            doprog.setVisibility(View.VISIBLE); //сделать его видимым
        }

        @Override
        protected ArrayList<String> doInBackground(Gear... params) {
            // параметры из переданной шестерни
            k = params[0].k;
            gr2 = params[0].gr;
            m2 = params[0].mo;
            min2 = params[0].mi;
            sec2 = params[0].se;
            // обработчик клика по позиции: отправка комбинации по СМС
            lV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The module is written without trailing zeros, e.g. 2.0 prints as 2 and 2.5 as 2.5.
                    String SendText = getString(R.string.sms_modul) +BigDecimal.valueOf(m2).stripTrailingZeros().toPlainString() +"\n"+getString(R.string.sms_ugol)+String.valueOf(gr2)+"\u00B0"+String.valueOf(min2)+"\'"+String.valueOf(sec2)+"''\n"+"A  +  C  /  B  +  D  |  \u0394\n"+parent.getItemAtPosition(position).toString();
                    // ACTION_VIEW with the sms-mms type and an "sms_body" extra opens a messaging
                    // app with the text filled in, leaving the recipient to the user.
                    Intent it_sms = new Intent(Intent.ACTION_VIEW);
                    it_sms.putExtra("sms_body",SendText);
                    it_sms.setType("vnd.android-dir/mms-sms");
                    startActivity(it_sms);
                }
            });
            unn = Math.PI*((double)gr2+(double)min2/60+(double)sec2/3600)/180; // угол между осями переведём в радианы

            // For 30°0'0", k 8 and module 2: sin(π/6) is 0.5, so c = 8·0.5/2 = 2.
            c = k*Math.sin(unn)/m2; // целевое отношение
            i4 = 0;
            i3 = 0;
            i2 = 0;
            i1 = 0;

            // Four nested loops go over every ordered choice of indices, ts to the fourth power in
            // all; with all 83 gears that is 47,458,321 checks. Progress is reported once per
            // outer step, so the bar reaches ts−1 just before the search ends, and with no gear
            // selected the loops do nothing.
            while(i1 != ts) {
                i2 = 0;
                publishProgress(i1); //передать в прогресс номер текущей шестерни

                while(i2 != ts){
                    i3 = 0;

                    while(i3 != ts) {
                        i4 = 0;

                        while(i4 != ts) {
                            //условия на отсечение: сумма зубьев пары >= 90, все шестерни разные, отклонение от целевого отношения не более 0.00001
                            if(zg[i1]+zg[i2] >= 90.0  &&
                               zg[i3]+zg[i4] >= 90.0   &&

                                    zg[i1]!=zg[i2]&&
                                    zg[i1]!=zg[i3]&&
                                    zg[i1]!=zg[i4]&&
                                    zg[i2]!=zg[i3]&&
                                    zg[i2]!=zg[i4]&&
                                    zg[i3]!=zg[i4])

                            {
                                // A = zg[i1], B = zg[i2], C = zg[i3], D = zg[i4], and the match is
                                // A·C/(B·D). For c = 2, the gears 90, 33, 44, 60 give 3960/1980 =
                                // 2 and d = 0, listed as "90 + 44 / 33 + 60 | Δ 0". Swapping the
                                // (A,B) pair with the (C,D) pair keeps both sums and the ratio, so
                                // 44 + 90 / 60 + 33 is found as well.
                                a2 = (double)(zg[i1]*zg[i3])/(zg[i2]*zg[i4]);
                                d = c - a2;
                                if(d <= 0.00001 && d >= -0.00001) {
                                    // Δ is d in millionths, rounded and signed; since |d| is at
                                    // most 0.00001, it lies between −10 and 10.
                                    res_gear.add(zg[i1]+" + "+zg[i3]+" / "+zg[i2]+" + "+zg[i4]+"  | \u0394 "+String.valueOf(Math.round(d*1000000)));
                                    sertData.add(Math.abs(Math.round(d*1000000)));
                            }
                            }
                            a2=0;d=0;

                            i4++;
                        }
                            i3++;
                        }
                    i2++;

                    }
                i1++;
            }

            // сортируем
            for(int ii=0; ii < 11; ii++){
                // Passes over all results once for each deviation from 0 to 10, so the output is
                // ordered by |Δ| and keeps search order among equal values. Since 0 to 10 covers
                // every stored value, no result is lost.
                for(int i=0; i < res_gear.size(); i++){
                    if(sertData.get(i)==ii){
                        res_gear2.add(res_gear.get(i));
                    }
                }
            }
            return res_gear2;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread with the current outer-loop index.
            doprog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            doprog.setVisibility(View.INVISIBLE);
            btn_sta.setVisibility(View.VISIBLE);
            btn_clr.setVisibility(View.VISIBLE);
            btn_ex.setVisibility(View.VISIBLE);
            // A fresh header is inflated for each result and kept in the header field so that the
            // next clk_ras can remove it.
            header = getLayoutInflater().inflate(R.layout.header,null);
            ((TextView)header.findViewById(R.id.tvHeader)).setText("A  +  C  /  B  +  D  |  \u0394");
            lV.addHeaderView(header, null, false); // the header is not a row to send

            // An empty result shows only the header plus a toast; the list keeps no adapter, since
            // clk_ras set it to null.
            if(result.size()!=0){
                ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, R.layout.my_list_item, result);
                lV.setAdapter(adapter);
            }

            else{
                Toast toast1 = Toast.makeText(getApplicationContext(), R.string.ne_najdeno, Toast.LENGTH_SHORT);
                toast1.show();
            };
        }

        }

}
