/*
 * Declares everything the action form template needs from its data source: string getters for
 * single fields and, for the pre-action, post-action and event lists, init, hasMore, index and
 * value getters, and next methods for stepping through each list.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

public interface ProcessPluginFormTemplateController {

    public String getName();

    public String getType();

    public String getTarget();

    /**
     * The init and next members return String but, in ProcessPluginFormFiller, serve only to move
     * its list cursor.
     */
    public String initPreActions();

    public String getPreActionIndex();

    public String getPreActionValue();

    public String nextPreAction();

    public String getScript();

    public String isTemplate();

    public String getDataSource();
    
    public String initPostActions();

    public String getPostActionIndex();

    public String getPostActionValue();

    public String nextPostAction();

    public String initEvents();

    public String getEventIndex();

    public String getEventType();

    public String getEventMessage();

    public String getEventRegExp();

    public String nextEvent();

    public String getSpreadsheet();
    
    public boolean hasMorePreActions();

    public boolean hasMorePostActions();

    public boolean hasMoreEvents();

}
