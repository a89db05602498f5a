/*
 * Base type for parsers whose getItemResult acts on rows prepared by ParserContext.
 */
package com.aldemex.eba.Parser;

import java.util.ArrayList;

public abstract class ParserItem {
 abstract public ArrayList<String> getItemResult();
}
