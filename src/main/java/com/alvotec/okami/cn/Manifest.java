/*
 * Exposes one custom permission name as a string constant in a nested class.
 */
package com.alvotec.okami.cn;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.alvotec.okami.cn.permission.C2D_MESSAGE";
	}
}
