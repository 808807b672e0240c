package com.qihoo360.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The names of a location fix as the local channel keeps them: the administrative suffix off, other names whole. */
@RunWith(RobolectricTestRunner.class)
public class LocationNamesTest {

    /**
     * Only a trailing 省, 市, 区 or 县 comes off; a 自治区 province, 盟 and 旗 stay whole, a name without a
     * suffix is unchanged, and null gives null.
     */
    @Test
    public void suffixesComeOffOtherNamesStay() {
        assertEquals("广东", BaseUtil.getProvince("广东省"));
        assertEquals("上海", BaseUtil.getProvince("上海市"));
        assertEquals("内蒙古自治区", BaseUtil.getProvince("内蒙古自治区"));
        assertEquals("呼和浩特", BaseUtil.getCity("呼和浩特市"));
        assertEquals("阿拉善盟", BaseUtil.getCity("阿拉善盟"));
        assertEquals("北京", BaseUtil.getCity("北京"));
        assertEquals("朝阳", BaseUtil.getDistrict("朝阳区"));
        assertEquals("密云", BaseUtil.getDistrict("密云县"));
        assertEquals("阿拉善左旗", BaseUtil.getDistrict("阿拉善左旗"));
        assertNull(BaseUtil.getCity(null));
    }
}
