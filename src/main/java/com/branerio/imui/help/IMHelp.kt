package com.branerio.imui.help

import android.content.Context
import com.branerio.imui.interfaces.AudioRecorder
import com.branerio.imui.interfaces.ImImageDisplayer
import com.branerio.imui.interfaces.ImViewFactory
import com.branerio.imui.interfaces.MsgBuildPolicy
import com.branerio.imui.interfaces.MsgSender

/**
 * Entry of the chat kit: the app plugs in its recorder, message builder, image loader and message
 * views, and tells it who the user is.
 */
object IMHelp {
    private lateinit var appContext: Context
    lateinit var audioRecorder: AudioRecorder
        private set
    lateinit var msgBuildPolicy: MsgBuildPolicy
        private set
    lateinit var imageDisplayer: ImImageDisplayer
        private set
    val viewFactories = ArrayList<ImViewFactory>()
    private val conversationManager = ConversationManager()
    var userIdentifier: String? = null
        private set
    var nickName: String? = null
        private set
    var faceUrl: String? = null
        private set

    fun init(context: Context, recorder: AudioRecorder, builder: MsgBuildPolicy, displayer: ImImageDisplayer) {
        appContext = context.applicationContext
        audioRecorder = recorder
        msgBuildPolicy = builder
        imageDisplayer = displayer
    }

    fun addImViewFactory(factory: ImViewFactory) {
        viewFactories.add(factory)
    }

    fun getAppContext(): Context = appContext

    fun getConversationManager() = conversationManager

    /** The chat screen of context sends its messages; other contexts have no sender. */
    fun getMsgSender(context: Context): MsgSender? = context as? MsgSender

    fun setIdentifier(identifier: String?) {
        userIdentifier = identifier
    }

    fun setNick_name(nickName: String?) {
        this.nickName = nickName
    }

    fun setFace_url(faceUrl: String?) {
        this.faceUrl = faceUrl
    }
}
