/*
 * Serializable type with no fields or methods; its instances carry no data.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class SNSMessage implements Serializable {
	private static final long serialVersionUID = -2673209049472192244L;
}
