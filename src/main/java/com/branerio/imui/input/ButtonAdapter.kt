/*
 * Backs the input UI's button grid: each entry of the ui's data list becomes a freshly built
 * button, decorated from its ButtonInfo, whose click asks the other-proxy to build a message for
 * that item's type and sends it.
 */
package com.branerio.imui.input

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.branerio.imui.help.IMHelp
import com.branerio.imui.model.ButtonInfo
import org.jetbrains.anko.sdk25.coroutines.onClick

class ButtonAdapter(private val factory: ButtonAdapterFactory) : BaseAdapter() {
    override fun getItem(position: Int): ButtonInfo {
        return factory.ui.data[position]
    }

    override fun getCount(): Int {
        return factory.ui.data.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return factory.ui.data[position].type
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // A new button is built on every call and convertView is ignored, so no view is reused.
        val button = ButtonFactory.create(factory.context, parent)
        button.decorator(item)
        val view: View = button
        // Coroutine click handler: lets the proxy build a message for this button and sends it
        view.onClick {
            // Nothing is sent when otherProxy is null or no message sender is found for the
            // context.
            factory.ui.otherProxy?.run {
                proxy(item.type) {
                    IMHelp.getMsgSender(factory.context)?.send(it)
                }
            }
        }
        return view
    }
}
