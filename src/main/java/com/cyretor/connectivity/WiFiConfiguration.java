/*
 * Fills a platform WifiConfiguration with a static address setup by reflection on its hidden
 * fields. It first sets the public ipAssignment enum field to STATIC. It then reads the public
 * linkProperties object and replaces the contents of its private address, route and DNS lists with
 * one entry each. setFixedIP runs these steps in that order, and each list step re-reads
 * linkProperties and returns quietly when it is null. A missing field, class or constructor throws
 * a reflection exception that reaches the caller.
 */
package com.cyretor.connectivity;

import android.net.wifi.WifiConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.List;

public class WiFiConfiguration {
	// Applies a static address with its prefix, the gateway, and DNS at the gateway
	public static void setFixedIP(WifiConfiguration config, InetAddress ip, int prefix, InetAddress gateway)
			throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException, InstantiationException, InvocationTargetException {
		// If the ipAssignment field is absent, the exception stops the call here, before
		// linkProperties is touched.
		setIpAssignment("STATIC", config);
		setIpAddress(ip, prefix, config);
		setGateway(gateway, config);
		// The DNS entry reuses the gateway address, so the route and the DNS server are the same
		// host.
		setDNS(gateway, config);
	}

	private static void setIpAssignment(String assign, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		setEnumField(wifiConf, assign, "ipAssignment");
	}

	private static void setIpAddress(InetAddress addr, int prefixLength, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException,
			NoSuchMethodException, ClassNotFoundException, InstantiationException, InvocationTargetException {
		Object linkProperties = getField(wifiConf, "linkProperties");
		// A null linkProperties ends this step without error and leaves STATIC assignment with no
		// address added.
		if(linkProperties == null)return;
		Class laClass = Class.forName("android.net.LinkAddress");
		// LinkAddress is built through its public (InetAddress, int) constructor; for example,
		// prefix 24 yields a /24 address.
		Constructor laConstructor = laClass.getConstructor(new Class[]{InetAddress.class, int.class});
		Object linkAddress = laConstructor.newInstance(addr, prefixLength);

		List mLinkAddresses = (List)getDeclaredField(linkProperties, "mLinkAddresses");
		// Clearing before adding leaves exactly one address, whatever the list held before.
		mLinkAddresses.clear();
		mLinkAddresses.add(linkAddress);
	}

	private static void setGateway(InetAddress gateway, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException,
			ClassNotFoundException, NoSuchMethodException, InstantiationException, InvocationTargetException {
		Object linkProperties = getField(wifiConf, "linkProperties");
		if(linkProperties == null)return;
		Class routeInfoClass = Class.forName("android.net.RouteInfo");
		// The route is built from the gateway alone.
		Constructor routeInfoConstructor = routeInfoClass.getConstructor(new Class[]{InetAddress.class});
		Object routeInfo = routeInfoConstructor.newInstance(gateway);

		List mRoutes = (List) getDeclaredField(linkProperties, "mRoutes");
		mRoutes.clear();
		mRoutes.add(routeInfo);
	}

	private static void setDNS(InetAddress dns, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		Object linkProperties = getField(wifiConf, "linkProperties");
		if(linkProperties == null)return;

		List mDnses = (List)getDeclaredField(linkProperties, "mDnses");
		mDnses.clear();
		mDnses.add(dns);
	}

	private static Object getField(Object obj, String name)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// getField finds only public fields, including inherited ones; getDeclaredField below
		// finds non-public fields declared on the exact runtime class only, and setAccessible
		// lifts the access check.
		Field f = obj.getClass().getField(name);
		return f.get(obj);
	}

	private static Object getDeclaredField(Object obj, String name)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	private static void setEnumField(Object obj, String value, String name)
			throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field f = obj.getClass().getField(name);
		// Enum.valueOf needs the exact constant name, so an unknown name throws
		// IllegalArgumentException; the cast is unchecked because the field type is known only at
		// run time.
		f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), value));
	}
}
