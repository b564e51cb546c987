package com.ralrevel.toc.helper2

/**
 * 登录后要做的事：已登录时立即执行，否则登录成功后执行（见 LoginManager.startLogin）
 */
abstract class LoginCallback @JvmOverloads constructor(ignoreTaskReport: Boolean = false) : ReportableEvent(ignoreTaskReport) {

    abstract fun onLogin()

    override fun run() {
        onLogin()
    }

    /**
     * Whether the user was already logged in when the login was asked for.
     */
    fun wasLoggedIn(): Boolean = isSettingOn()
}
