// Stand-in for a runtime-permission library: holds what to run when a request is accepted (a) or
// denied (b).
package d.a.a.b

class c_2 {
    var accepted: (Array<String>) -> Unit = {}
        private set
    var denied: (Array<String>) -> Unit = {}
        private set

    fun a(block: (Array<String>) -> Unit) {
        accepted = block
    }

    fun b(block: (Array<String>) -> Unit) {
        denied = block
    }
}
