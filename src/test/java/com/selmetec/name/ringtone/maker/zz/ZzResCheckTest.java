package com.selmetec.name.ringtone.maker.zz;

import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.PopupMenu;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import com.selmetec.name.ringtone.maker.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ZzResCheckTest {
    public static class A extends AppCompatActivity {
        Menu menu;
        @Override public boolean onCreateOptionsMenu(Menu m) { getMenuInflater().inflate(R.menu.select_options, m); menu = m; return true; }
    }
    @Test public void inflateAll() throws Exception {
        A a = Robolectric.buildActivity(A.class).setup().get();
        a.setTheme(R.style.AppTheme);
        LayoutInflater li = a.getLayoutInflater();
        for (Field f : R.layout.class.getFields()) {
            String n = f.getName();
            if (n.startsWith("activity_") || n.startsWith("ads_") || n.startsWith("dialog_") || n.startsWith("fragment_") || n.startsWith("item_row_")) {
                try { li.inflate(f.getInt(null), null); System.out.println("OK " + n); }
                catch (Throwable t) { System.out.println("FAIL " + n + " " + t); }
            }
        }
        a.invalidateOptionsMenu();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("search view: " + MenuItemCompat.getActionView(a.menu.findItem(R.id.menu_search)));
        new PopupMenu(a, a.getWindow().getDecorView()).inflate(R.menu.popup_song);
        System.out.println(a.getString(R.string.durationformatshort) + " " + String.format(a.getString(R.string.durationformatshort), 0L, 3L, 7L)
            + " " + String.format(a.getString(R.string.durationformatlong), 1L, 2L, 5L));
        System.out.println(a.getResources().getDrawable(R.drawable.default_art) + " " + a.getResources().getStringArray(R.array.language_list).length);
    }
}
