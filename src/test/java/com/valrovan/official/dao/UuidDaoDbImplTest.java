/*
 * Checks UuidDaoDbImpl: getUuid gives "" when nothing is stored, two saves leave the newer uuid
 * current, and deleting it reports true and makes the earlier uuid current again.
 */
package com.valrovan.official.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UuidDaoDbImplTest {

    @Test
    public void newestUuidWinsAndDeleteIsReported() {
        IUuidDao dao = UuidDaoDbImpl.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", dao.getUuid());
        assertTrue(dao.saveOrUpdateUUid("uuid-1"));
        assertTrue(dao.saveOrUpdateUUid("uuid-2"));
        assertEquals("uuid-2", dao.getUuid());
        assertTrue(dao.delUuid("uuid-2"));
        assertEquals("uuid-1", dao.getUuid());
    }
}
