/*
 * Checks the local tab, the third tab, against the Harness servers. With a device location set,
 * the tab takes the located city's name, news and weather. Choosing a city on the city screen,
 * from the hot cities or by a typed search, changes all three. localTab polls until the tab title,
 * the page's news rows and the temperature all match the city. openCities taps the city label and
 * builds the CityQueryActivity that the tap started. pick clicks a city by name in one of that
 * screen's lists.
 */
package com.qihoo360.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.amap.api.location.LocationManagerProxy;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.CityQueryActivity;
import com.qihoo360.news.model.City;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalNewsTest {

    /** Waits until the local tab (at index 2) is named after the city and shows its news and weather. */
    private static View localTab(final MainScreen main, final Servers servers, final String city, final String pinyin,
            final String temperature) {
        // A one-element array lets the anonymous Callable hand the page it found back to this
        // method.
        final View[] page = new View[1];
        Harness.waitFor("the local news of " + city, new Callable<Boolean>() {
            public Boolean call() {
                // The expected rows are the first 20 local titles for the city's pinyin. A page
                // still holding the previous city's news keeps the wait going.
                List<String> expected = MainScreen.titles(servers.news.channelNews("local", pinyin), 20);
                page[0] = main.page(2);
                return Harness.texts(main.activity.findViewById(R.id.action_bar_list)).get(2).equals(city)
                        && page[0] != null
                        && expected.equals(MainScreen.rows(MainScreen.list(page[0]), R.id.news_title))
                        && Harness.texts(page[0].findViewById(R.id.local_temperature)).contains(temperature);
            }
        });
        // Besides the tab title, the city label on the page must name the city.
        assertEquals(city, Harness.texts(page[0].findViewById(R.id.local_city)).get(0));
        return page[0];
    }

    private static CityQueryActivity openCities(MainScreen main, View page) {
        page.findViewById(R.id.local_city).performClick();
        // The tap starts an activity. Its intent is read from the shadow and checked to target
        // CityQueryActivity, then the screen is built from that intent.
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(CityQueryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CityQueryActivity.class, intent).setup().get();
    }

    private static void pick(CityQueryActivity screen, int id, String city) {
        AdapterView<?> cities = (AdapterView<?>) screen.findViewById(id);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // getCity must match exactly. The row view at the same index is passed with the click,
            // and the index also serves as the id.
            if (city.equals(((City) cities.getAdapter().getItem(i)).getCity())) {
                cities.performItemClick(cities.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + city);
    }

    @Test
    public void locatedCityPicksTheLocalNewsAndWeather() {
        Servers servers = Harness.startServers();
        // the device's network fix and the address the platform geocoder gives for it
        Application app = RuntimeEnvironment.getApplication();
        // A network-provider fix stamped with the current time is set as the last known location.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("上海市");
        address.setLocality("上海市");
        address.setSubLocality("黄浦区");
        // The geocoder that the location proxy uses is given this one address. The test then
        // expects a tab named 上海, without the trailing 市.
        shadowOf(LocationManagerProxy.getGeocoder(app)).setFromLocation(Arrays.asList(address));

        final MainScreen main = new MainScreen();
        // Locating and geocoding finish after the activity starts, so the tab titles are polled.
        Harness.waitFor("the located city", new Callable<Boolean>() {
            public Boolean call() {
                return Harness.texts(main.activity.findViewById(R.id.action_bar_list)).contains("上海");
            }
        });
        // Passing 0 rows asks only for a list with at least one row.
        main.openTab("上海", 0);
        View page = localTab(main, servers, "上海", "shanghai", "24°");
        assertEquals("PM2.5: 52", Harness.texts(page.findViewById(R.id.local_pm)).get(0));
        assertEquals("小雨/东风　农历五月初八", Harness.texts(page.findViewById(R.id.local_weather_lunar)).get(0));
        // seven days, each by day or by night as the hour is
        int[] days = {R.id.local_temperature1, R.id.local_temperature2, R.id.local_temperature3,
                R.id.local_temperature4, R.id.local_temperature5, R.id.local_temperature6, R.id.local_temperature7};
        String[] temperatures = {"26° 21°", "25° 21°", "27° 22°", "29° 23°", "31° 24°", "30° 24°", "28° 23°"};
        for (int i = 0; i < 7; i++) {
            // Containment accepts either reading of the day/night pair. For example, the first day
            // passes with 26° or with 21°.
            assertTrue(temperatures[i].contains(Harness.texts(page.findViewById(days[i])).get(0)));
        }
        List<Map<String, String>> asked = servers.requests("cdn.weather.hao.360.cn/sed_api_weather_info.php");
        // Only the last entry of the weather request log is checked, so the code is the one sent
        // for the weather now shown.
        assertEquals("101020100", asked.get(asked.size() - 1).get("code"));
    }

    @Test
    public void chosenCityChangesTheLocalNewsAndWeather() {
        Servers servers = Harness.startServers();
        MainScreen main = new MainScreen();
        // With no location set, the test expects the local tab to read 北京.
        main.openTab("北京", 0);
        View page = localTab(main, servers, "北京", "beijing", "28°");

        CityQueryActivity cities = openCities(main, page);
        pick(cities, R.id.hotCityGrid, "广州");
        // Picking a city finishes the city screen.
        assertTrue(cities.isFinishing());
        // The same tab is waited on again until it shows 广州's news and weather.
        page = localTab(main, servers, "广州", "guangzhou", "29°");

        cities = openCities(main, page);
        EditText name = (EditText) cities.findViewById(R.id.queryCityText);
        name.setText("xyz");
        // A query with no match shows noCityText.
        assertEquals(View.VISIBLE, cities.findViewById(R.id.noCityText).getVisibility());
        name.setText("shang");
        // The pinyin prefix shang shows the result list, and 上海 is then picked from it.
        assertEquals(View.VISIBLE, cities.findViewById(R.id.cityList).getVisibility());
        pick(cities, R.id.cityList, "上海");
        localTab(main, servers, "上海", "shanghai", "24°");
    }
}
