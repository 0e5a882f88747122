// Stand-in for a runtime-permission library: a permission request. b() sends it; when some
// permission is not granted yet, a headless fragment asks the platform and reports its answer.
package d.a.a.d;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import d.a.a.b.c_2;

public class b_2 {
    private final FragmentActivity activity;
    private final String[] permissions;
    private final c_2 listeners = new c_2();

    public b_2(FragmentActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public c_2 getListeners() {
        return listeners;
    }

    public void b() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionFragment fragment = new PermissionFragment();
                fragment.request = this;
                activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
                return;
            }
        }
        listeners.getAccepted().invoke(permissions);
    }

    private void onAnswer(Map<String, Boolean> results) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!Boolean.TRUE.equals(results.get(permission))) denied.add(permission);
        }
        if (denied.isEmpty()) {
            listeners.getAccepted().invoke(permissions);
        } else {
            listeners.getDenied().invoke(denied.toArray(new String[0]));
        }
    }

    public static class PermissionFragment extends Fragment {
        // Null when the platform recreates the fragment: the request and its blocks are gone, so a late
        // answer only removes the fragment.
        b_2 request;
        private final ActivityResultLauncher<String[]> launcher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request != null) launcher.launch(request.permissions);
        }

        private void onResult(Map<String, Boolean> results) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) request.onAnswer(results);
        }
    }
}
