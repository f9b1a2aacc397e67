/*
 * Contract for picking a random active sponsor company of a fair, optionally requiring a cached
 * logo.
 */
package com.draravan.cfpapp.views.companies;

import com.draravan.cfpapp.provider.CFPCursorModel;

public interface FeaturedEmployerInteractor {
    CFPCursorModel getRandomFeaturedEmployerWithCachedLogo(int fairID);
    CFPCursorModel getRandomFeaturedEmployer(int fairID);
}
