/*
 * Empty base class that InviteData and LiQuanData both extend.
 */
package com.jalrovex.data;

public class BaseData {
}
