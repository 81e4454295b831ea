package rpc

data class RpcStatus(val code: Int, val description: String?) {

    fun isOk(): Boolean = code == 0
}
