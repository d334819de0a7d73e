/*
 * Loads the groups from a bundled raw XML resource into a map keyed by id, and hands out sorted
 * copies and id-to-selection views of it. Selection is the only state changed in place, through
 * setSelectionWithUniqueCategory. reset re-parses the resource and replaces the whole map.
 */
package com.tortalor.geokeda.app.managers;

import android.content.Context;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.ws.parsers.GroupsXMLReader;
import com.tortalor.geokeda.content.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagerGroups {

    public HashMap<String, Group> groups = new HashMap<String, Group>();

    public ManagerGroups(Context context) {
        init(context, null);
    }

    public void reset(Context context, String city){
        // Re-parses the resource and replaces groups, so any selection set earlier gives way to
        // whatever the parser produces. The city value is handed to init, but init does not read
        // it.
        init(context, city);
    }

    private void init(Context context, String prov) {
        GroupsXMLReader catReader = new GroupsXMLReader(context, R.raw.groups);
        groups = catReader.parse(context);
    }


    public int getSizeGroups(){
        return groups.size();
    }

    /* **************************************
    // Obtain Keys & Items (Checked Or Not)
    * ************************************** */

    public HashMap<String, Boolean> getSelection() {
        // Built from getGroupsList, so the keys are group ids and the values are their current
        // selected flags.
        HashMap<String, Boolean> filter = new HashMap<String, Boolean>();

        List<Group> list = getGroupsList();
        for (int i = 0; i < list.size(); i++) {
            filter.put(list.get(i).id, list.get(i).selected);
        }

        return filter;
    }

    public ArrayList<Group> getGroupsList() {
        // Returns detached copies carrying id, title and selected, so callers that change them do
        // not touch the map. The order comes from Group.GroupComparator, because HashMap iteration
        // order is unspecified.
        ArrayList<Group> groupsList = new ArrayList<Group>();
        List<Group> reflectedList = new ArrayList<Group>(groups.values());

        for (int i = 0; i < reflectedList.size(); i++) {
            Group group = reflectedList.get(i);
            Group g = new Group();
            g.id = group.id;
            g.title = group.title;
            g.selected = group.selected;
            groupsList.add(g);
        }

        Collections.sort(groupsList, new Group.GroupComparator());
        return groupsList;
    }

    public List<String> getIdList() {
        List<String> idsList = new ArrayList<>();
        // Keys in HashMap iteration order, unsorted, copied into a new list.
        List<String> reflectedList = new ArrayList<String>(groups.keySet());

        for (int i = 0; i < reflectedList.size(); i++) {
            String id = reflectedList.get(i);
            idsList.add(new String(id));
        }

        return idsList;
    }

    public void setSelectionWithUniqueCategory(String idCategory) {

        // Selects the group whose id equals idCategory and deselects all others. With no match,
        // every group ends up deselected.
        Set<Map.Entry<String, Group>> entries = groups.entrySet();
        for (Map.Entry<String, Group> entry : entries) {
            Group cat = entry.getValue();
            if (cat.id.equals(idCategory)) {
                cat.selected = true;
            } else {
                cat.selected = false;
            }
        }

    }


    /**
     * Like getGroupsList, but copies only id and title, so selected keeps whatever a new Group
     * starts with.
     */
    public ArrayList<Group> getGroupsCleanList() {
        ArrayList<Group> groupsList = new ArrayList<Group>();
        List<Group> reflectedList = new ArrayList<Group>(groups.values());

        for (int i = 0; i < reflectedList.size(); i++) {
            Group group = reflectedList.get(i);
            Group g = new Group();
            g.id = group.id;
            g.title = group.title;
            groupsList.add(g);
        }

        Collections.sort(groupsList, new Group.GroupComparator());
        return groupsList;
    }
}
