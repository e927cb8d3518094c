/*
 * Acts as the data source for the action form template, reading values from one action element
 * through the controller interface. Plain getters return attributes or child values, with "" (or
 * "false") where optional parts are missing. Pre-actions, post-actions and events are walked with
 * init, hasMore, get and next calls that all share one cursor, so the template must finish one
 * list before starting the next.
 */
package org.belnofen.stone.soup.xapp.plugin.process;

import org.belnofen.stone.soup.xml.XmlElement;

public class ProcessPluginFormFiller implements ProcessPluginFormTemplateController {
    private XmlElement    action;
    /**
     * The one position used for all three lists; init methods reset it to 0 and next methods add
     * 1.
     */
    private int           cursor;

    public ProcessPluginFormFiller(XmlElement processPluginAction) {
        this.action = processPluginAction;
    }

    public String getEventMessage() {
        // Needs an events element and a cursor below its count, which hasMoreEvents checks first.
        return action.getElementByName("events").getElementByIndex(cursor).getAttributeValueByName("message");
    }
    public String getEventRegExp() {
        return action.getElementByName("events").getElementByIndex(cursor).getValue();
    }
    public String getEventType() {
        return action.getElementByName("events").getElementByIndex(cursor).getAttributeValueByName("type");
    }
    public String getName() {
        // The form's "name" field shows the title attribute; update writes the field back as both
        // title and name.
        return action.getAttributeValueByName("title");
    }
    public String getType() {
        String      type = action.getAttributeValueByName("type");
        return type;
    }
    public String getTarget() {
        // For "local" the working directory is returned; for "telnet", "host:port" such as
        // "srv:23", the form that update splits again. Other types, or missing children, give "".
        String      type = action.getAttributeValueByName("type");
        if (type.equals("local")) {
            if (action.getElementByName("local") != null && action.getElementByName("local").getElementByName("workingDirectory") != null) {
                return action.getElementByName("local").getElementByName("workingDirectory").getValue();
            }
        }
        else if (type.equals("telnet")) {
            if (action.getElementByName("telnet") != null && action.getElementByName("telnet").getElementByName("host") != null) {
                String    host = action.getElementByName("telnet").getElementByName("host").getValue();
                if (action.getElementByName("telnet").getElementByName("port") != null) {
                    host = host + ":" + action.getElementByName("telnet").getElementByName("port").getValue();
                }
                return host;
            }
        }
        return "";
    }

    /**
     * The init and next methods only move the cursor and always return null.
     */
    public String initPreActions() {
        cursor = 0;
        return null;
    }

    /**
     * The index becomes part of the field names, e.g. cursor 1 yields "preAction.1.value", which
     * update reads back by position.
     */
    public String getPreActionIndex() {
        return cursor + "";
    }

    public String getPreActionValue() {
        // Needs a preActions element and an in-range cursor, as confirmed by hasMorePreActions.
        return action.getElementByName("preActions").getElementByIndex(cursor).getValue();
    }

    public String nextPreAction() {
        cursor++;
        return null;
    }

    public String getScript() {
        XmlElement      script = action.getElementByName("script");
        if (script == null) {
            return "";
        }
        return script.getValue();
    }

    public String isTemplate() {
        XmlElement      script = action.getElementByName("script");
        if (script == null) {
            return "false";
        }
        // Scripts written by update always carry isTemplate, being created with "false" and then
        // set.
        return script.getAttributeValueByName("isTemplate");
    }

    public String initPostActions() {
        cursor = 0;
        return null;
    }

    public String getPostActionIndex() {
        return cursor + "";
    }

    public String getPostActionValue() {
        return action.getElementByName("postActions").getElementByIndex(cursor).getValue();
    }

    public String nextPostAction() {
        cursor++;
        return null;
    }

    public String initEvents() {
        cursor = 0;
        return null;
    }

    public String getEventIndex() {
        return cursor + "";
    }

    public String nextEvent() {
        cursor++;
        return null;
    }

    public boolean hasMorePreActions() {
        // False when the list element is absent, so a missing list gives zero rows.
        if (action.getElementByName("preActions") != null) {
            if (cursor < action.getElementByName("preActions").getElementCount()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMorePostActions() {
        if (action.getElementByName("postActions") != null) {
            if (cursor < action.getElementByName("postActions").getElementCount()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMoreEvents() {
        if (action.getElementByName("events") != null) {
            if (cursor < action.getElementByName("events").getElementCount()) {
                return true;
            }
        }
        return false;
    }

    public String getDataSource() {
        XmlElement      script = action.getElementByName("script");
        
        // "" when there is no script or it has no dataSource attribute.
        if ((script != null) && (script.getAttributeValueByName("dataSource") != null)) {
            return script.getAttributeValueByName("dataSource");
        }
        return "";
    }
    
    public String getSpreadsheet() {
        XmlElement      spreadsheet = action.getElementByName("spreadsheet");

        if (spreadsheet == null) {
            return "";
        }
        return spreadsheet.getValue();
    }
}
