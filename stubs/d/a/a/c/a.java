// Stand-in for a runtime-permission library: a(activity, permissions...) starts a request whose
// build() gives the request d.a.a.d.b_2.
package d.a.a.c;

import androidx.fragment.app.FragmentActivity;

import d.a.a.d.b_2;

public class a {
    private final FragmentActivity activity;
    private final String[] permissions;

    private a(FragmentActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public static a a(FragmentActivity activity, String... permissions) {
        return new a(activity, permissions);
    }

    public b_2 build() {
        return new b_2(activity, permissions);
    }
}
