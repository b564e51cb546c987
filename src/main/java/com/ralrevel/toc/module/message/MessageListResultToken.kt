/*
 * Captures MessageListResultBean as a generic type that MessageListResultConverter reads through
 * the token's type property.
 */
package com.ralrevel.toc.module.message

import com.privetor.data.MessageListResultBean
import com.google.gson.reflect.TypeToken

internal class MessageListResultToken : TypeToken<MessageListResultBean>()
