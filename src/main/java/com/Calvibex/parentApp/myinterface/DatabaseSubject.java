/*
 * Subject side of an observer pattern: implementers register and remove DatabaseObserver
 * instances, then notify them.
 */
package com.Calvibex.parentApp.myinterface;

import com.Calvibex.parentApp.entrys.DatabaseObserver;

public interface DatabaseSubject {
    public void registerObserver(DatabaseObserver o);
    public void removeObserver(DatabaseObserver o);
    public void notifyObservers();
}
