/*
 * Shows the menu_set layout, also used by the main screen's sliding menu, as a standalone screen
 * reached from the options menu. Its buttons start List_Gears or List_Diffs, and the exit button
 * closes it.
 */
package brivirio.podbor_shesteren_differenciala;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SettingMain extends Activity {

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setContentView(R.layout.menu_set);
    }

    public void menu_gears2(View view){
        Intent intent = new Intent(this, List_Gears.class );
        startActivity(intent);
    }

    public void btn_gears_exit(View view){
        finish();
    }

    public void btn_txt_ch_diff(View view){
        Intent intent = new Intent(this,List_Diffs.class);
        startActivity(intent);
    }
}
