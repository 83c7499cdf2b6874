/*
 * Same item fields as InfoForShow, parsed from its JSON string.
 */
package com.telvevio.internalpush.data;

public class InfoForShowFamily extends InfoForShow {
    public InfoForShowFamily(String json) {
        super(json);
    }
}
