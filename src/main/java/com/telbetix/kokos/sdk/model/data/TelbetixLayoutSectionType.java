/*
 * Kinds of layout section; TAB is its only constant.
 */
package com.telbetix.kokos.sdk.model.data;

public enum TelbetixLayoutSectionType {
    TAB
}
