// Stand-in for the AMap location SDK 1.x (not the real SDK): a platform fix with its province, city and district.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String mProvince;
    private String mCity;
    private String mDistrict;

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }
}
