package com.obvavia.kidschoicesports.enums;

/**
 * How a CT control is laid out in its parent: Padding keeps a margin of padding around its
 * content, Edge runs it to its edges.
 */
public enum XLayoutAttribute {
	/**
	 * Unlike the other enums here, these carry no stored number.
	 */
	Padding, Edge
}
