/*
 * Same item fields as InfoForShow, parsed from its JSON string.
 */
package com.telvevio.internalpush.data;

public class InfoForShowResultPg extends InfoForShow {
    public InfoForShowResultPg(String json) {
        super(json);
    }
}
