/*
 * Empty EventBus event; on receipt FairListParentDialog reapplies its toolbar, colors and
 * bottom-bar text.
 */
package com.draravan.cfpapp.views.fairlist;

public class UpdateFairListEvent {
}
