// Stand-in for a runtime-permission library: attaches the caller's accepted/denied blocks to a
// request before it is sent.
package d.a.a.c

import d.a.a.b.c_2
import d.a.a.d.b_2

object d_2 {

    @JvmStatic
    fun a(request: b_2, block: c_2.() -> Unit) {
        request.listeners.block()
    }
}
