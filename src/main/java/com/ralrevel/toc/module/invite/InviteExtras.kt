/*
 * Holds the intent extra keys this module uses when it opens InviteContactsActivity with contacts
 * and a task score.
 */
package com.ralrevel.toc.module.invite

object InviteExtras {

    /**
     * @see InviteContactsActivity
     */
    const val CONTACT_LIST = "contact_list"

    /**
     * @see InviteContactsActivity
     */
    const val TASK_SCORE = "task_score"

}
