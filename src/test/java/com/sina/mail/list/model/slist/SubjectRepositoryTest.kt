/*
 * Checks the subject name rules. createSubject returns null for a name the account already uses
 * and for MailConstants.defaultSubjectName, and nothing is stored for a refused name. A remote
 * subject named like a local one gets a "*" suffix, and the local subject keeps its name.
 */
package com.sina.mail.list.model.slist

import com.sina.lib.common.BaseApp
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.model.entity.MailConstants
import com.sina.mail.list.model.server.pojo.SubjectResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** createSubject refuses (returns null) a name the account already uses and the default name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class SubjectRepositoryTest {

    @Test
    fun duplicateAndDefaultNamesAreRefused() {
        // Plain account ids, so this test's subjects stay apart from any other account.
        val account = 4201L
        val created = SubjectRepository.createSubject("Travel", true, account)
        assertNotNull(created)
        assertEquals(created!!.sid, SubjectRepository.findSubjectByName("Travel", account)!!.sid)

        assertNull(SubjectRepository.createSubject("Travel", false, account))
        assertNull(SubjectRepository.createSubject(MailConstants.defaultSubjectName, false, account))
        // Both refused calls left nothing behind: only one subject exists.
        assertEquals(listOf("Travel"), SubjectRepository.listSubjects(account).map { it.name })

        // The rule is per account: another account may use the same name.
        assertNotNull(SubjectRepository.createSubject("Travel", false, 4202L))
    }

    @Test
    fun importedSubjectNamedLikeALocalOneIsKeptApart() {
        val account = AccountService.defaultAccount.id
        val local = SubjectRepository.createSubject("Work", false, account)!!
        // The remote "Work" is renamed "Work*" because a local "Work" exists.
        assertEquals("Work*", SubjectRepository.resolveRemoteSubject(SubjectResp("other", "Work", true)).name)
        // The local subject keeps its name.
        assertEquals("Work", SubjectRepository.findSubjectBySid(local.sid, account)!!.name)
    }
}
