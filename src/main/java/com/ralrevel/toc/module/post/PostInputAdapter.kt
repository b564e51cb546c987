/*
 * Drives a RecyclerView that edits a post as header views followed by a list of text and image
 * entries. Header rows get zero or negative view types, text entries type 1 and image entries type
 * 2. Each EditText's tag holds its entry index. While a field has focus, the adapter's own
 * TextWatcher writes its text back into that PostText. Deleting an image, or pressing delete at
 * the start of a text entry after the first, reports a list index to the OnInputClickListener.
 * setItems must run before the adapter is used.
 */
package com.ralrevel.toc.module.post

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.show
import kotlin.properties.Delegates
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class PostInputAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private val paddingDp = 8f

    /**
     * Headers come before the entries, so their count offsets every adapter position into list.
     */
    private val headerViews = arrayListOf<View>()
    fun addHeaderView(view: View): PostInputAdapter {
        headerViews.add(view)
        return this

    }

    fun getHeaderCount() = headerViews.size

    /**
     * Delegates.notNull throws if this is read before setItems or refreshItems assigns it.
     */
    private var list: ArrayList<IPostInput> by Delegates.notNull()
    fun setItems(items: ArrayList<IPostInput>): PostInputAdapter {
        list = items
        return this
    }


    /**
     * Cursor position stored on delete key down and checked on key up; -1 when nothing is pending.
     */
    private var deletePosition = -1

    private var listener: OnInputClickListener? = null
    fun setOnInputClickListener(callback: OnInputClickListener): PostInputAdapter {
        this.listener = callback
        return this
    }


    /**
     * Unlike setItems, this also rebinds every row.
     */
    fun refreshItems(items: ArrayList<IPostInput>) {
        list = items
        notifyDataSetChanged()
    }


    override fun getItemViewType(position: Int): Int {
        val headCount = headerViews.size
        if (position < headCount)
            // Header at position p gets type -p, so p = 2 gives -2; position 0 gives 0, which is
            // neither 1 nor 2 and still reaches the header branch.
            return position * -1
        // With 2 headers, adapter position 5 reads list[3].
        val pos = position - headCount
        val type = list[pos].inputType
        return when (type) {
            TYPE_TEXT -> 1
            TYPE_IMAGE -> 2
            else -> throw IllegalArgumentException("unknow InputType")

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_input, parent, false)
                return InputHolder(view)

            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_image, parent, false)
                return ImageHolder(view)
            }
            else -> {
                // Reverses the negation in getItemViewType, so type -2 gives header index 2.
                val index = viewType / -1
                if (index < 0 || index >= headerViews.size) {
                    throw IllegalArgumentException("unknow itemViewType")
                }
                val view = headerViews[index]
                // The header view is used as it is; onBindViewHolder returns early for header
                // rows.
                return object : RecyclerView.ViewHolder(view) {

                }
            }
        }

    }

    override fun getItemCount() = list.size + headerViews.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val pos = position - headerViews.size
        // Header rows have no entry to bind.
        if (pos < 0) return
        val item = list[pos]
        when (viewType) {
            1 -> {
                item as PostText
                viewHolder as InputHolder
                viewHolder.editText.setText(item.text)
                applyPadding(viewHolder.editText, item.text.isNotEmpty())
                // The hint appears only when the post holds a single entry.
                if (list.size == 1) {
                    viewHolder.editText.hint = "请输入正文..."
                } else {
                    viewHolder.editText.hint = ""
                }
                // getFocusedPosition and onKey read this index back once the field gains focus.
                viewHolder.editText.tag = pos
                viewHolder.editText.setOnFocusChangeListener(this)
                viewHolder.editText.setOnKeyListener(this)

            }
            2 -> {
                item as PostImage
                viewHolder as ImageHolder
                viewHolder.ivPic.loadCircleImage("file://${item.filePath}")
                // The gif marker is chosen by file extension only.
                if (item.filePath.endsWith(".gif"))
                    viewHolder.ivGif.show()
                else
                    viewHolder.ivGif.hide()

                viewHolder.ivDel.setOnClickListener(this)
                // onClick reads this tag as the index to report.
                viewHolder.ivDel.tag = pos
                viewHolder.ivPic.setOnClickListener(ImageClickListener(item))

            }
        }


    }

    //内容非空时添加上下内边距
    private fun applyPadding(editText: TextView?, isNotEmpty: Boolean) {
        // With paddingDp at 8, dip gives 16px top and bottom at a density of 2.
        if (editText == null) return
        if (isNotEmpty) {
            val p = editText.context.dip(paddingDp)
            editText.setPadding(0, p, 0, p)
        } else {
            editText.setPadding(0, 0, 0, 0)
        }
    }


    /**************************** view click events  ************************************************/
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Other keys are left to the EditText.
        if (keyCode != KeyEvent.KEYCODE_DEL) return false

        if (event?.action == KeyEvent.ACTION_DOWN) {
            //暂存一次删除键单击事件
            deletePosition = getCursorPosition()
            // Returning false lets the EditText still apply the delete.
            return false
        } else if (event?.action == KeyEvent.ACTION_UP) {
            //判断两次删除键单击事件是否都是在位置0触发的
            val pos = getFocusedPosition()
            // Entry 0, or no focused field, has no earlier entry to report.
            if (pos <= 0) return false
            val cursorPosition = getCursorPosition()
            // Both key down and key up must see cursor 0. Deleting the last character, where down
            // sees 1 and up sees 0, does not trigger.
            if (cursorPosition != 0 || deletePosition != cursorPosition) return false
            //重置暂存的单击事件
            deletePosition = -1
            Log.i("PostInputAdapter", "onKey: " + v + cursorPosition)
            // Reports the entry before the focused text: focus on index 3 reports 2.
            listener?.onItemClick(pos - 1)
            return true
        }
        return false

    }

    fun getCursorPosition(defaultPosition: Int = -1): Int {
        // At entry 0 or with no focus the default is returned, so onKey never gets a cursor of 0
        // there.
        if (getFocusedPosition() <= 0) return defaultPosition
        return focusedEditText?.selectionStart ?: defaultPosition
    }

    /**
     * -1 when nothing is focused or the tag is not an Int.
     */
    fun getFocusedPosition() = focusedEditText?.tag as? Int ?: -1

    /**
     * Set on focus gain and cleared on focus loss; afterTextChanged reads its index.
     */
    private var focusedEditText: EditText? = null
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v !is EditText)
            return
        //获得焦点或内容非空时添加内边距
        val hasPadding = if (hasFocus) true else v.text.isNotEmpty()
        applyPadding(v, hasPadding)

        if (hasFocus) {
            // Removing first keeps the watcher from being attached twice when the same field
            // regains focus.
            v.removeTextChangedListener(this)
            v.addTextChangedListener(this)
            focusedEditText = v
            val position = getFocusedPosition()
            // Syncs the entry with the field's text at the moment it gains focus.
            val item = list[position] as PostText
            item.text = focusedEditText!!.text.toString()
        } else {
            // Only the tracked field clears it, so a focus loss from another field leaves the
            // current one alone.
            if (v == focusedEditText) {
                v.removeTextChangedListener(this)
                focusedEditText = null
            }

        }

    }


    override fun afterTextChanged(s: Editable?) {
        val pos = getFocusedPosition()
        // No focused field means no entry to update.
        if (pos < 0) return
        val item = list[pos]
        if (item is PostText)
            item.text = s.toString()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onClick(v: View?) {
        // Only the image delete icon has this listener, with its entry index in the tag.
        if (v !is ImageView) return
        val pos = v.tag
        if (pos is Int)
            listener?.onItemClick(pos)
    }


    /**
     * Opens the full-screen preview for this entry's file path.
     */
    private  class ImageClickListener(   val item: PostImage) : View.OnClickListener {
        override  fun onClick(v: View?) {
            if (v == null) return
            v.context.startActivity<PostImagePreviewActivity>("file_path" to item.filePath)

        }

    }

}
