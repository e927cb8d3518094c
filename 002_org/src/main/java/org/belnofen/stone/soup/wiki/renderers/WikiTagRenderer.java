/*
 * One-method contract for rendering a wiki tag from its tag and content buffers.
 */
package org.belnofen.stone.soup.wiki.renderers;

import org.belnofen.stone.soup.wiki.builder.WikiBuilder;

public interface WikiTagRenderer {

    public void render(String path, StringBuffer tag, StringBuffer content, WikiBuilder builder, WikiLinkParser parser);
}
