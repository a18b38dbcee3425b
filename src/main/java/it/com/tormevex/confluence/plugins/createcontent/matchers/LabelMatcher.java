/*
 * A Hamcrest matcher that tests a label's name for equality with the given name, and describes
 * itself as a label named that name.
 */
package it.com.tormevex.confluence.plugins.createcontent.matchers;

import com.atlassian.confluence.it.Label;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;

public class LabelMatcher
{
    public static Matcher<Label> hasName(String name)
    {
        return new FeatureMatcher<Label, String>(Matchers.is(name), "a label named", "name")
        {
            @Override
            protected String featureValueOf(Label label)
            {
                return label.getName();
            }
        };
    }
}
