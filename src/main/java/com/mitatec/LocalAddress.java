/*
 * Finds the device's IPv4 addresses by enumerating network interfaces. Loopback, wildcard and
 * multicast addresses are skipped, and the rest are kept only if they pass a dotted-quad check. An
 * instance fills a ten-slot array on construction and on each update. The static getAt walks the
 * interfaces afresh on every call and returns the address at the requested position.
 */
package com.mitatec;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class LocalAddress
{
	static final String TAG = "debug";
	int m_count;
	/**
	 * Only the first m_count entries come from the latest update; get_at does not compare the
	 * index with m_count.
	 */
	String[] m_list = new String[10];
	
	public LocalAddress()
	{
		update();
	}
	
	public int get_count()
	{
		return m_count;
	}
	
	public String get_at(int index)
	{
		return m_list[index];
	}
	
	public void update()
	{
		// The count is reset before scanning, so entries from an earlier scan past the new count
		// remain in the array.
		m_count = 0;
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); null!=en && en.hasMoreElements();)
			{
			    NetworkInterface intf = en.nextElement();
			    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
			    {
			        InetAddress inetAddress = enumIpAddr.nextElement();
			        if( !inetAddress.isLoopbackAddress()
			        && !inetAddress.isAnyLocalAddress()
			        && !inetAddress.isMulticastAddress() )
			        {
			        	String s = inetAddress.getHostAddress();
			        	if( valid_ip(s) )
			        	{
			        		m_list[m_count++] = s;
			        		if( m_count == m_list.length )
			        		{
			        			break;
			        		}
			        	}
			        }
			    }
			}
		}
		catch (SocketException e)
		{
			Log.e(TAG, e.toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}
	
	public static boolean valid_ip(String s)
	{
		int[] nn = {0,0,0,0};
		int dot = 0;
		int n = 0;
		int L = s.length();
		for(int i=0; i<L; ++i)
		{
			int ch = s.charAt(i);
			if( ch>=0x30 && ch<=0x39 )
			{
				n = n*10 + (ch-0x30);
			}
			else if(ch==0x2e && dot<3)
			{
				nn[dot++] = n;
				n = 0;
			}
			else
			{
				return false;
			}
		}
		if( dot==3 )
		{
			nn[3] = n;
			if( nn[0]>0 && nn[0]<255 && nn[0]!=127 && nn[1]<255 && nn[2]<255 && nn[3]>0 && nn[3]<255 )
			{
				return true;
			}
		}
		return false;
	}
	
	

	 /**
	  * Returns the index-th qualifying address in enumeration order, counting from 0, or null if
	  * there are fewer or the scan throws.
	  */
	 public static String getAt(int index)
	    {
	    	int pos=0;
	    	try {
	    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	    		    NetworkInterface intf = en.nextElement();
	    		    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	    		        InetAddress inetAddress = enumIpAddr.nextElement();
	    		        if (!inetAddress.isLoopbackAddress()&&!inetAddress.isAnyLocalAddress()&&!inetAddress.isMulticastAddress()) {
	    		        	final String hostAddress = inetAddress.getHostAddress();
	    		        	if(is_valid_ip(hostAddress))
	    		        	{
	    		        		 if(pos==index)
	    		        			 return hostAddress;
	    		        		 else
	    		        			 pos++;
	    		        	}
	    		        }
	    		    }
	    		}
	    	} catch (SocketException ex) {
	    		Log.e("siphone", ex.toString());
	    	}
	    	return null;
	    }
	    
	    /**
	     * Applies the same octet rules as valid_ip.
	     */
	    public static boolean is_valid_ip(String s) 
	    {
			int[] nn = {0,0,0,0};
			int dot = 0;
			int n = 0;
			int L = s.length();
			for(int i=0; i<L; ++i)
			{
				int ch = s.charAt(i);
				if( ch>=0x30 && ch<=0x39 )
				{
					n = n*10 + (ch-0x30);
				}
				else if(ch==0x2e && dot<3)
				{
					nn[dot++] = n;
					n = 0;
				}
				else
				{
					return false;
				}
			}
			if( dot==3 )
			{
				nn[3] = n;
				if( nn[0]>0 && nn[0]<255 && nn[0]!=127 && nn[1]<255 && nn[2]<255 && nn[3]>0 && nn[3]<255 )
				{
					return true;
				}
			}
			return false;
		}
}
