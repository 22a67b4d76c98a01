/*
 * Groups a message's id, type and text as package-private string fields, all null until assigned.
 */
package com.zenrimex.cloud;

public class JCCallMessageItem {
    String messageId;
    String messageType;
    String text;
}
