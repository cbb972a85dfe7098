package com.jalbevel.fruitvegonlinemobile1;

/** The purchase side's bill line, the same fields as the sell side's. */
public class itemDescriptionPP extends itemDescription {
}
