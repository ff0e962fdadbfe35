/*
 * One page of a book: its text plus a photo name.
 */
package org.dravavex.api.item.data;

public record BookPage(String text, String photoName) {
}
