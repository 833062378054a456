/*
 * Exercises the locale-aware number and date formatters, the text filters, MatchField and the
 * truth tests of GLCondition, and the small GLContext helpers for attributes, URLs, parameters,
 * paths and cookies. The shared context us has the default US locale. Other contexts switch locale
 * through the $LC parameter.
 */
package com.adobe.gl.runtime6.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.gl.Pages;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Job 10: number and date formats, filters, MatchField and the small GLContext helpers. */
public class FormattingTest {
    /**
     * The parameters q and p are read back by the URL and parameter helpers.
     */
    private final GLContext us = Pages.context(Pages.WEBAPP, "q", "a b", "p", "x");

    @Test
    public void numberFormats() {
        // Going by these cases, the first two ints bound the fraction digits and the third sets a
        // minimum integer width (4 gives 0007). Setting the fourth to 0 drops grouping, and -1
        // keeps the locale default.
        assertEquals("1,234.50", GLNumberFormat.Number(us, 1234.5, 2, 2, -1, -1));
        assertEquals("1234", GLNumberFormat.Number(us, 1234, 0, 0, -1, 0));
        assertEquals("0007", GLNumberFormat.Number(us, 7, 0, 0, 4, 0));
        assertEquals("$3.90", GLNumberFormat.Currency(us, new BigDecimal("3.9"), 2, 2, -1, -1));
        // Strings are parsed first, even with a currency sign and grouping, so "$1,000" and "12.5"
        // format like numbers.
        assertEquals("$1,000.00", GLNumberFormat.Currency(us, "$1,000", 2, 2, -1, -1));
        assertEquals("$12.50", GLNumberFormat.Currency(us, "12.5", 2, 2, -1, -1));
        assertEquals("25%", GLNumberFormat.Percent(us, 0.25, 0, 0, -1, -1));
        // Boolean TRUE counts as 1, so it shows as 100%.
        assertEquals("100%", GLNumberFormat.Percent(us, Boolean.TRUE, 0, 0, -1, -1));
        // null formats as zero, while a string that cannot be parsed comes back unchanged.
        assertEquals("0", GLNumberFormat.Number(us, null, 0, 0, -1, -1));
        assertEquals("cheap", GLNumberFormat.Number(us, "cheap", 0, 0, -1, -1));

        // $LC sets the user locale, which swaps the grouping and decimal separators.
        GLContext de = Pages.context(Pages.WEBAPP, "$LC", "de_DE");
        assertEquals("1.234,50", GLNumberFormat.Number(de, 1234.5, 2, 2, -1, -1));
    }

    @Test
    public void dateFormatsUseTheRequestLocale() {
        GLContext fr = Pages.context(Pages.WEBAPP, "$LC", "fr_FR");
        assertEquals(Locale.FRANCE, fr.getUserLocale());
        assertEquals(Locale.US, us.getUserLocale());
        // GregorianCalendar months start at zero, hence Calendar.MARCH rather than 3.
        java.util.Date d = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30).getTime();
        assertEquals("5 mars 2024", GLDateFormat.Date(fr, d, GLDateFormat.LONG));
        assertEquals("March 5, 2024", GLDateFormat.Date(us, d, GLDateFormat.LONG));
        assertEquals("14:30", GLDateFormat.Time(fr, d, GLDateFormat.SHORT));
        // Some JDK locale data put a narrow no-break space before PM, so replacing it keeps the
        // expected text stable.
        assertEquals("3/5/24, 2:30 PM", GLDateFormat.DateTime(us, d, GLDateFormat.SHORT, GLDateFormat.SHORT).replace('\u202f', ' '));
        // A value that is not a date comes back unchanged.
        assertEquals("soon", GLDateFormat.Date(us, "soon", GLDateFormat.LONG));
    }

    @Test
    public void filters() throws Exception {
        // The first case shows that one line break becomes <BR> plus CRLF when the second flag is
        // on, and that with the third flag a blank line becomes CRLF and <P>.
        assertEquals("a<BR>\r\nb\r\n<P>c", GLFilters.convertLineEndings(us, "a\nb\r\n\r\nc", false, true, true, false));
        // Bare CRs count as breaks, and without the third flag a blank line gives two <BR>.
        assertEquals("a<BR>\r\n<BR>\r\nb", GLFilters.convertLineEndings(us, "a\r\rb", false, true, false, false));
        // With the first flag, three spaces become two &nbsp; and a space. The fourth flag escapes
        // < as &#60; but leaves >.
        assertEquals("x&nbsp;&nbsp; &#60;y>", GLFilters.convertLineEndings(us, "x   <y>", true, false, false, true));
        // A tab becomes three &nbsp; and a space.
        assertEquals("a&nbsp;&nbsp;&nbsp; b", GLFilters.convertLineEndings(us, "a\tb", true, false, false, false));
        assertEquals("a+b%26", GLFilters.urlEncode(us, "a b&"));

        // On a match, the template replaces the whole input with groups filled in, so $2/$1 swaps
        // the two numbers.
        assertEquals("2024/03", GLExtraFilters.regExpMatch(us, "03-2024", "(\\d+)-(\\d+)", false, "$2/$1", ""));
        // With the case-insensitive flag, b matches, and an empty template returns the input.
        assertEquals("ABC", GLExtraFilters.regExpMatch(us, "ABC", "b", true, "", "none"));
        // With no match, the fallback is returned, or the input if the fallback is empty.
        assertEquals("none", GLExtraFilters.regExpMatch(us, "ABC", "x", false, "$1", "none"));
        assertEquals("ABC", GLExtraFilters.regExpMatch(us, "ABC", "x", false, "$1", ""));
        // $x is not a group reference, so it stays literal.
        assertEquals("a$x", GLExtraFilters.regExpMatch(us, "a", "(a)", false, "$1$x", ""));
        // An invalid pattern gives the text *Pattern failure* rather than an exception.
        assertEquals("*Pattern failure*", GLExtraFilters.regExpMatch(us, "a", "(a", false, "", ""));
        assertEquals("*Pattern failure*", GLExtraFilters.regExpReplace(us, "a", "[", false, ""));
        // Every match is replaced, and the flag makes both a and A match.
        assertEquals("b-b-c", GLExtraFilters.regExpReplace(us, "a-A-c", "a", true, "b"));
        // The suffix is added only when text was cut; at length 0 only the suffix is left.
        assertEquals("abc...", GLExtraFilters.truncate(us, "abcdef", 3, "..."));
        assertEquals("abc", GLExtraFilters.truncate(us, "abc", 3, "..."));
        assertEquals("...", GLExtraFilters.truncate(us, "abc", 0, "..."));
        assertEquals("it''s ''x''", GLUtils.sqlEncode("it's 'x'"));
    }

    @Test
    public void matchFieldOperatorsAndTypes() throws Exception {
        // A numeric field compares as a number (10 > 9), while a string field compares as text, so
        // "10" < "9".
        assertTrue(GLCondition.MatchField(us, 10, ">", "9"));
        assertTrue(GLCondition.MatchField(us, "10", "<", "9"));
        // BigDecimals compare without regard to scale.
        assertTrue(GLCondition.MatchField(us, new BigDecimal("1.0"), "==", "1.00"));
        assertTrue(GLCondition.MatchField(us, 1.5f, "<=", "1.5"));
        // A text that cannot be read as a number makes != true.
        assertTrue(GLCondition.MatchField(us, 3L, "!=", "three"));
        assertTrue(GLCondition.MatchField(us, Boolean.TRUE, "==", "1"));
        // Boolean.FALSE equals "yes", so "yes" is not read as true.
        assertTrue(GLCondition.MatchField(us, Boolean.FALSE, "==", "yes"));
        // null matches the empty string under >=.
        assertTrue(GLCondition.MatchField(us, null, ">=", ""));
        // Other objects, such as a StringBuffer, compare by their text.
        assertTrue(GLCondition.MatchField(us, new StringBuffer("b"), ">", (Object) "a"));
        assertTrue(GLCondition.MatchField(us, "abc123", "matches regexp", "^[a-z]+[0-9]+$"));
        // An invalid regular expression makes the match false rather than failing.
        assertFalse(GLCondition.MatchField(us, "abc", "matches regexp", "(["));
        // A single = is not a known operator and raises GLException; equality is ==.
        assertThrows(GLException.class, () -> GLCondition.MatchField(us, "a", "=", "a"));
        // null is empty and counts as having an error, while an empty string counts as no error.
        assertTrue(GLCondition.IsEmpty(us, null) && GLCondition.HasError(us, null) && !GLCondition.HasError(us, ""));
        // Zero in any scale, the empty string and GLNull.val are all false.
        assertFalse(GLCondition.IsTrue(us, new BigDecimal("0.00")) || GLCondition.IsTrue(us, "") || GLCondition.IsTrue(us, GLNull.val));
    }

    @Test
    public void contextHelpers() throws Exception {
        // Each n:value entry covers n rows of a repeating cycle, here 3 rows long: row 1 is odd,
        // rows 2 and 3 are even, and row 4 starts over as odd.
        assertEquals("class='odd'", us.alternate(1, "class", "1:odd,2:even"));
        assertEquals("class='even'", us.alternate(3, "class", "1:odd,2:even"));
        assertEquals("class='odd'", us.alternate(4, "class", "1:odd,2:even"));
        // Row 2 falls on the _no_attr entry, which writes nothing.
        assertEquals("", us.alternate(2, "class", "1:x,1:_no_attr"));
        assertEquals("checked", GLContext.checked(true));
        assertEquals("", GLContext.selected(false));
        assertEquals("it&#39;s &#34;x&#34;", GLContext.fixHTMLquotes("it's \"x\""));
        // With no arguments, URLArgs rebuilds the request's own parameters, form-encoded.
        assertTrue(us.URLArgs().contains("q=a+b") && us.URLArgs().contains("p=x"));
        assertEquals("k=v+w", us.URLArgs(new Object[] {"k", "v w"}));
        // A trailing name without a value is dropped.
        assertEquals("k=v", us.URLArgs(new Object[] {"k", "v", "odd"}));
        assertEquals("a b", us.getParameter("q", "d"));
        // A missing parameter returns the default as text, 7 as "7".
        assertEquals("7", us.getParameter("none", 7));
        assertEquals("x", us.pageParameter("p", null));
        // Nonzero numbers and any non-null object that is not a number are true.
        assertTrue(GLContext.truth(2) && !GLContext.truth(0.0) && GLContext.truth(new Object()) && !GLContext.truth(null));
        MockHttpServletRequest inApp = Pages.request(Pages.application(Pages.WEBAPP));
        inApp.setContextPath("/app");
        inApp.setRequestURI("/app/page.jsp");
        // A relative path resolves against the context path /app and an absolute one against the
        // host, both as full URLs. An existing URL is left as it is.
        assertEquals("http://localhost/app/img/a.png", Pages.context(inApp).mapPath("img/a.png"));
        assertEquals("http://localhost/img/a.png", Pages.context(inApp).mapPath("/img/a.png"));
        assertEquals("http://x/y", us.mapPath("http://x/y"));
        // A relative path becomes absolute, and scheme and host are stripped when the host is the
        // local one. Other hosts are kept, and a bare local host becomes /.
        assertEquals("/a/b.jsp", us.contextPathFrom("a/b.jsp"));
        assertEquals("/c.jsp", us.contextPathFrom("http://localhost/c.jsp"));
        assertEquals("http://other/c.jsp", us.contextPathFrom("http://other/c.jsp"));
        assertEquals("/", us.contextPathFrom("http://localhost"));

        MockHttpServletRequest req = Pages.request(Pages.application(Pages.WEBAPP));
        req.setCookies(new Cookie("Shop", "1"));
        // Cookie names match without regard to case, and a request with no cookies gives null.
        assertEquals("1", ((Cookie) Pages.context(req).Cookie("shop")).getValue());
        assertEquals(null, us.Cookie("shop"));
    }
}
