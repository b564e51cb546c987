/*
 * Lets a DialogFragment be shown and dismissed even after its FragmentManager has saved its state.
 * Both show overloads first check whether the manager is saved. For a transaction, this reads the
 * manager from BackStackRecord's private mManager through reflection. If state is saved, they set
 * DialogFragment's private show flags directly and commit with commitAllowingStateLoss; otherwise
 * they defer to the normal show. Private fields are looked up through findDeclaredField, which
 * finds the DialogFragment class once per instance. A reflection failure on either path falls back
 * to the superclass show.
 */
package com.ralrevel.toc.module.dialog

import android.os.Build
import android.util.Log
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.lang.reflect.Field

/**
 * 在宿主状态已保存时仍可显示的 DialogFragment：通过反射设置显示标志，再以 commitAllowingStateLoss 提交
 */
open class BaseDialogFragment : DialogFragment() {

    private val TAG = ""

    // 沿继承链向上查找 DialogFragment 类本身，用于反射其私有字段
    private val dialogFragmentClainLazy = lazy {
        // Starts at the runtime subclass and climbs superclasses, comparing by name. If the chain
        // ends without a match, the last class reached (Object) is returned, so later
        // getDeclaredField calls throw NoSuchFieldException.
        var clain: Class<*> = javaClass
        while (clain.name != DialogFragment::class.java.name) {
            clain = clain.superclass ?: return@lazy clain
        }
        clain
    }

    /**
     * requestWindowFeature only takes effect before the dialog's content is set, so this belongs
     * in onCreateView or earlier.
     */
    protected fun configureWindow() {
        val window = dialog?.window
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || window == null)
            return
        window.decorView.elevation = 0F
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A null tag returns without showing anything.
        if (tag == null) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.show(manager, tag)
            return
        }
        // A plain commit after state is saved throws IllegalStateException, which is why the saved
        // case takes the reflective path.
        if (isManagerStateSaved(manager)) {
            showByReflect(manager, tag)
        } else {
            super.show(manager, tag)
        }
    }

    private fun isManagerStateSaved(manager: FragmentManager?): Boolean {
        // A null manager counts as saved and so takes the reflective path.
        if (manager == null || manager.isStateSaved) return true
        return false

    }

    fun showByReflect(manager: FragmentManager, tag: String?) {
        try {
            // These are the flags the normal show sets before adding the fragment, so a later
            // dismiss treats this dialog as shown by itself.
            findDeclaredField("mDismissed").setBoolean(this, false)
            findDeclaredField("mShownByMe").setBoolean(this, true)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
            Log.i(TAG, "show: by reflect")
        } catch (e: Exception) {
            e.printStackTrace()
            // On a missing or inaccessible field this falls back to the ordinary show.
            super.show(manager, tag)
        }

    }


    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        // A null tag returns -1 and leaves the transaction untouched.
        if (tag == null) return -1
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return super.show(transaction, tag)
        }
        if (isTransactionStateSaved(transaction)) {
            return commitByReflect(transaction, tag)
        } else {
            return super.show(transaction, tag)
        }
    }

    private fun isTransactionStateSaved(transaction: FragmentTransaction): Boolean {
        try {
            // If the transaction is not a BackStackRecord or the field is absent, the catch below
            // reports it as saved, which sends it to commitByReflect.
            val backStackRecordClass: Class<*> = Class.forName("androidx.fragment.app.BackStackRecord")
            var mManagerField: Field = backStackRecordClass.getDeclaredField("mManager")
            mManagerField.isAccessible = true
            val manager = mManagerField.get(transaction) as FragmentManager
            var mIsStateSaved = manager.isStateSaved
            Log.i(TAG, "mStateSaved: $mIsStateSaved")
            return mIsStateSaved
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }

    }

    fun commitByReflect(transaction: FragmentTransaction, tag: String?): Int {
        try {
            findDeclaredField("mDismissed").setBoolean(this, false)
            findDeclaredField("mShownByMe").setBoolean(this, true)
            transaction.add(this, tag)
            // Unlike showByReflect, this path also clears mViewDestroyed, after add and before the
            // commit whose id is returned.
            findDeclaredField("mViewDestroyed").setBoolean(this, false)
            Log.i(TAG, "show: by reflect")
            return transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
            return super.show(transaction, tag)
        }

    }

    @Throws(NoSuchFieldException::class)
    private fun findDeclaredField(field: String): Field {
        // Resolved lazily, so the superclass walk runs only on the first lookup.
        val clain = dialogFragmentClass

        var declaredField: Field = clain.getDeclaredField(field)
        declaredField.isAccessible = true
        return declaredField
    }

    /**
     * From API 11 on, dismissal always allows state loss, so dismissing after state is saved does
     * not throw.
     */
    override fun dismiss() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.dismiss()
        } else {
            super.dismissAllowingStateLoss()
        }
    }

    private val dialogFragmentClass: Class<*>
        get() = dialogFragmentClainLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
