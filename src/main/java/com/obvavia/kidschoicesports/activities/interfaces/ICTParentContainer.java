package com.obvavia.kidschoicesports.activities.interfaces;

/**
 * Marks a view that holds CT components and containers (their parent container).
 */
public interface ICTParentContainer {

}
