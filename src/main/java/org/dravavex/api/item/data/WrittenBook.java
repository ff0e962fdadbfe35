package org.dravavex.api.item.data;

import java.util.List;

import lombok.Value;

/**
 * The pages of a book and, once it is signed, its title, author and generation.
 */
@Value(staticConstructor = "of")
public class WrittenBook {
    int generation;
    String title;
    String author;
    String xuid;
    long id;
    boolean resolved;
    List<BookPage> pages;
}
