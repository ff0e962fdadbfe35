package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;

/**
 * The book on a lectern, its page count and the page it is open at; all unset without a book.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudLecternData extends CloudBlockEntityData {

    @JsonProperty("book")
    private @Nullable ItemStack book;
    @JsonProperty("hasBook")
    private @Nullable Boolean hasBook;
    @JsonProperty("totalPages")
    private @Nullable Integer totalPages;
    @JsonProperty("page")
    private @Nullable Integer page;
}
