/*
 * Plain holder for a printer's name, id, address and three integer fields.
 */
package com.brabevia.kmlib.dialog;

public class BeanPrinter {
	public String name,id,address;
	public int cls,img,dtype;
}
