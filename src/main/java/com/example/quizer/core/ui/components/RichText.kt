/*
 * Turns a markdown-like string into Compose UI. parseMarkdown splits the text into lines and
 * groups them into header, paragraph, bullet list, numbered list, table, image and blockquote
 * blocks, and RichText draws each block in a vertical column. Lines are classified one at a time
 * in a fixed order of checks. Lines that span several rows wait in per-kind buffers until a line
 * of another kind, a blank line or the end of input flushes them into a finished block. Text
 * inside the blocks passes through parseInlineMarkdown, which turns star and underscore markers
 * into bold and italic spans. Image paths without an http or https scheme are resolved against
 * NetworkClient.SERVER_BASE before Coil loads them.
 */
package com.example.quizer.core.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.quizer.core.network.NetworkClient

/**
 * Renders the parsed blocks top to bottom with 10.dp between them. fontSize and textColor apply to
 * paragraphs, list items and blockquotes, while headers use level-based sizes and table cells use
 * fixed 14.sp and 13.sp.
 */
@Composable
fun RichText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 17.sp,
    textColor: Color = MaterialTheme.colorScheme.onSurface
) {
    // Parsing runs again only when text changes, so recompositions with the same string reuse the
    // stored block list.
    val blocks = remember(text) { parseMarkdown(text) }
    
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        blocks.forEach { block ->
            when (block) {
                is MarkdownBlock.Header -> {
                    // Level is the count of leading '#' characters, so "##" gets 20.sp and four or
                    // more hashes fall back to 17.sp whatever the fontSize parameter is.
                    val size = when (block.level) {
                        1 -> 22.sp
                        2 -> 20.sp
                        3 -> 18.sp
                        else -> 17.sp
                    }
                    Text(
                        text = parseInlineMarkdown(block.text),
                        color = textColor,
                        fontSize = size,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
                    )
                }
                is MarkdownBlock.Paragraph -> {
                    // Paragraph text keeps the newlines it was joined with, so consecutive source
                    // lines still render on separate lines.
                    Text(
                        text = parseInlineMarkdown(block.text),
                        color = textColor,
                        fontSize = fontSize,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 24.sp
                    )
                }
                is MarkdownBlock.BulletList -> {
                    // Each item row is indented by 16.dp per nesting level on top of this column's
                    // 8.dp start padding, so a level 2 item starts 40.dp in.
                    Column(
                        modifier = Modifier.padding(start = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        block.items.forEach { item ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = (item.level * 16).dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // The bullet glyph alternates with depth: levels 0 and 2 get a
                                // filled dot, levels 1 and 3 a hollow one.
                                val bulletText = if (item.level % 2 == 0) "•" else "◦"
                                Text(
                                    text = bulletText,
                                    color = textColor,
                                    fontSize = fontSize,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier
                                        .alignByBaseline() // Align bullet with the text baseline
                                        .padding(end = 8.dp)
                                )
                                // weight(1f) gives the item text all the width left after the
                                // bullet, so long items wrap beside it instead of running past the
                                // row.
                                Text(
                                    text = parseInlineMarkdown(item.text),
                                    color = textColor,
                                    fontSize = fontSize,
                                    fontWeight = FontWeight.Medium,
                                    lineHeight = 22.sp,
                                    modifier = Modifier
                                        .weight(1f)
                                        .alignByBaseline()
                                )
                            }
                        }
                    }
                }
                is MarkdownBlock.NumberedList -> {
                    Column(
                        modifier = Modifier.padding(start = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Proper hierarchical counters
                        val levelCounters = remember(block.items) { mutableMapOf<Int, Int>() }
                        // Counters restart from zero on every composition; without this the
                        // remembered map would keep the counts from the previous pass and every
                        // number would shift.
                        levelCounters.clear()
                        
                        block.items.forEach { item ->
                            val lvl = item.level
                            // Each item bumps the counter of its own level. The parser drops the
                            // numbers written in the source, so a list whose first line is "5. x"
                            // still shows 1 there.
                            val current = (levelCounters[lvl] ?: 0) + 1
                            levelCounters[lvl] = current
                            
                            // Reset all deeper levels when a shallower or equal level item appears
                            levelCounters.keys.filter { it > lvl }.forEach { levelCounters[it] = 0 }
                            
                            // Style cycles every three levels: digits, then lowercase letters,
                            // then RomanNumerals.toRoman. Items at levels 0, 1, 1, 0, 1 give "1.",
                            // "a.", "b.", "2.", "a.", because the second level 0 item zeroes the
                            // level 1 counter.
                            val numbering = when (lvl % 3) {
                                0 -> "$current."
                                // The letter is an offset from 'a', so counter 1 gives "a." and
                                // counter 3 gives "c.".
                                1 -> "${('a' + current - 1)}."
                                else -> RomanNumerals.toRoman(current) + "."
                            }
                            
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = (lvl * 16).dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                Text(
                                    text = numbering,
                                    color = textColor,
                                    fontSize = fontSize,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier
                                        .alignByBaseline()
                                        .padding(end = 8.dp)
                                )
                                Text(
                                    text = parseInlineMarkdown(item.text),
                                    color = textColor,
                                    fontSize = fontSize,
                                    fontWeight = FontWeight.Medium,
                                    lineHeight = 22.sp,
                                    modifier = Modifier
                                        .weight(1f)
                                        .alignByBaseline()
                                )
                            }
                        }
                    }
                }
                is MarkdownBlock.Table -> {
                    // Column count is the widest of the header and all body rows, so short rows
                    // are padded with empty cells and extra cells are not dropped.
                    val colCount = maxOf(block.headers.size, block.rows.maxOfOrNull { it.size } ?: 0)
                    // A table with no cells draws nothing. This guard also keeps reduce below from
                    // running on an empty list, which would throw.
                    if (colCount > 0) {
                        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                            val availableWidth = maxWidth
                            
                            // Robust column width calculation memoized by headers and rows
                            val colWidths = remember(block.headers, block.rows) {
                                // Widths are estimated from character counts, not measured text. A
                                // column whose longest cell has 10 characters gets 10 * 8 + 24 =
                                // 104.dp. Three characters give 48.dp, which is raised to 80.dp,
                                // and 30 characters give 264.dp, which is capped at 220.dp.
                                val widths = MutableList(colCount) { 80.dp }
                                for (c in 0 until colCount) {
                                    // Missing cells count as length 0. The length includes
                                    // markdown markers that parseInlineMarkdown later strips.
                                    var maxLen = block.headers.getOrNull(c)?.length ?: 0
                                    block.rows.forEach { row ->
                                        maxLen = maxOf(maxLen, row.getOrNull(c)?.length ?: 0)
                                    }
                                    // Scaled to approximate characters content needed (at ~8.dp per char for font size 14)
                                    // Minimum 80.dp width for short answers, up to 220.dp for long descriptions
                                    val calculatedWidth = (maxLen * 8).dp + 24.dp
                                    widths[c] = calculatedWidth.coerceIn(80.dp, 220.dp)
                                }
                                widths
                            }
                            
                            val totalContentWidth = remember(colWidths) {
                                colWidths.reduce { acc, w -> acc + w }
                            }
                            
                            // The 2.dp matches the 1.dp padding on each side inside the border.
                            // Three columns of 104.dp need 312.dp, so the table scrolls when
                            // 300.dp is available but not when 360.dp is.
                            val isScrollable = remember(totalContentWidth, availableWidth) {
                                totalContentWidth > (availableWidth - 2.dp) // Factor in border-size
                            }
                            
                            // Reset scroll state when the text changes
                            val scrollState = remember(text) { ScrollState(0) }
                            
                            val borderColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)
                            
                            // The border and clip sit outside the scroll modifier, so the frame
                            // and rounded corners stay fixed while the content slides inside them.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .border(1.dp, borderColor, RoundedCornerShape(6.dp))
                                    .clip(RoundedCornerShape(6.dp))
                                    .padding(1.dp)
                                    .then(if (isScrollable) Modifier.horizontalScroll(scrollState) else Modifier),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // When scrolling, the column takes the exact summed width so the
                                // header, the rows and the dividers span the whole scrolled
                                // content. Otherwise it fills the available width.
                                Column(
                                    modifier = Modifier.then(
                                        if (isScrollable) Modifier.width(totalContentWidth) else Modifier.fillMaxWidth()
                                    )
                                ) {
                                    // Header
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f))
                                            .padding(vertical = 10.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // Header and body cells follow the same rule: a fixed
                                        // width when scrolling, otherwise a weight equal to the
                                        // estimated width. Estimates of 80.dp and 160.dp therefore
                                        // split the space one third to two thirds.
                                        for (c in 0 until colCount) {
                                            val w = colWidths[c]
                                            // Missing header cells become empty strings so header
                                            // cells stay aligned with the body columns.
                                            val headerTxt = block.headers.getOrNull(c) ?: ""
                                            Box(
                                                modifier = Modifier
                                                    .then(
                                                        if (isScrollable) Modifier.width(w).padding(horizontal = 10.dp)
                                                        else Modifier.weight(w.value).padding(horizontal = 10.dp)
                                                    ),
                                                contentAlignment = Alignment.TopStart
                                            ) {
                                                // Header cells use fixed 14.sp bold text in
                                                // onSurfaceVariant, independent of fontSize and
                                                // textColor.
                                                Text(
                                                    text = parseInlineMarkdown(headerTxt),
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    fontSize = 14.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }
                                        }
                                    }
                                    
                                    // Horizontal Header-Body separator
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(1.dp)
                                            .background(borderColor)
                                    )
                                    
                                    // Rows
                                    block.rows.forEachIndexed { rowIndex, row ->
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .background(MaterialTheme.colorScheme.surface)
                                                .padding(vertical = 10.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // Body rows center their cells vertically, while the
                                            // header row aligns them to the top.
                                            for (c in 0 until colCount) {
                                                val w = colWidths[c]
                                                val rowTxt = row.getOrNull(c) ?: ""
                                                Box(
                                                    modifier = Modifier
                                                        .then(
                                                            if (isScrollable) Modifier.width(w).padding(horizontal = 10.dp)
                                                            else Modifier.weight(w.value).padding(horizontal = 10.dp)
                                                        ),
                                                    contentAlignment = Alignment.TopStart
                                                ) {
                                                    Text(
                                                        text = parseInlineMarkdown(rowTxt),
                                                        color = textColor,
                                                        fontSize = 13.sp,
                                                        fontWeight = FontWeight.Medium
                                                    )
                                                }
                                            }
                                        }
                                        
                                        // Dividers go only between rows, so the last row sits
                                        // directly on the bottom border.
                                        if (rowIndex < block.rows.lastIndex) {
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .height(0.5.dp)
                                                    .background(borderColor)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                is MarkdownBlock.Image -> {
                    // The resolved URL is cached per block.url. A path starting with "/" gets
                    // SERVER_BASE with one trailing slash removed, so the two join with a single
                    // slash. Any other value without an http or https scheme is appended to
                    // SERVER_BASE as given, and full http and https URLs pass through unchanged.
                    val wholeUrl = remember(block.url) {
                        when {
                            block.url.startsWith("/") -> {
                                NetworkClient.SERVER_BASE.removeSuffix("/") + block.url
                            }
                            !block.url.startsWith("http://") && !block.url.startsWith("https://") -> {
                                NetworkClient.SERVER_BASE + block.url
                            }
                            else -> {
                                block.url
                            }
                        }
                    }
                    // The alt text becomes the content description, and the image is fitted into a
                    // box at most 240.dp tall.
                    AsyncImage(
                        model = wholeUrl,
                        contentDescription = block.altText,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 240.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
                            .padding(4.dp),
                        contentScale = ContentScale.Fit
                    )
                }
                is MarkdownBlock.Blockquote -> {
                    val barColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f)
                    val bgColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.15f)
                    
                    // Draws one rounded vertical bar per nesting level, each 4.dp wide and the
                    // full height of the box, with bars 8.dp apart from the left edge. Remembering
                    // the lambda, keyed on block and barColor, hands drawBehind the same instance
                    // across recompositions.
                    val drawBars = remember<DrawScope.() -> Unit>(block, barColor) {
                        {
                            for (levelIndex in 0 until block.level) {
                                val barOffset = (levelIndex * 8.dp.toPx())
                                drawRoundRect(
                                    color = barColor,
                                    topLeft = Offset(barOffset, 0f),
                                    size = Size(4.dp.toPx(), size.height),
                                    cornerRadius = CornerRadius(2.dp.toPx())
                                )
                            }
                        }
                    }
                    
                    // Start padding of level * 8 + 8 dp keeps the text clear of the bars. At level
                    // 2 the bars start at 0.dp and 8.dp and the text begins at 24.dp. drawBehind
                    // comes after background, so the bars paint over the tinted fill.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                bgColor,
                                RoundedCornerShape(topStart = 0.dp, topEnd = 4.dp, bottomEnd = 4.dp, bottomStart = 0.dp)
                            )
                            .drawBehind(drawBars)
                            .padding(start = (block.level * 8 + 8).dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Quote text is italic and drawn at 0.85 alpha of textColor.
                        Text(
                            text = parseInlineMarkdown(block.text),
                            color = textColor.copy(alpha = 0.85f),
                            fontSize = fontSize,
                            fontStyle = FontStyle.Italic,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 22.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Parses markdown into a sequence of standard UI blocks.
 */
fun parseMarkdown(text: String): List<MarkdownBlock> {
    // Blocks are appended as each buffer is flushed, so the returned list keeps the order of the
    // input.
    val blocks = mutableListOf<MarkdownBlock>()
    // Line breaks and <br>, <br/> or <br /> tags all split lines. A single <br> inside a paragraph
    // therefore becomes a newline in the joined text, while "<br><br>" produces an empty line that
    // ends the block.
    val lines = text.split(Regex("\\r?\\n|<br>|<br\\s*/>"))
    
    // Buffers for blocks that span several lines. Every append to one of them is preceded by a
    // flushAllExcept call that empties the others, so at most one buffer holds content at any
    // time.
    val currentTableRows = mutableListOf<List<String>>()
    val currentBulletList = mutableListOf<ListItem>()
    val currentNumberedList = mutableListOf<ListItem>()
    val currentParagraphLines = mutableListOf<String>()
    val currentBlockquoteLines = mutableListOf<String>()
    // Level of the lines now in currentBlockquoteLines. It is set again before each new quote line
    // is buffered, so it keeps its value across flushes.
    var currentBlockquoteLevel = 1

    for (rawLine in lines) {
        // Indent is measured before trimming. If the leading whitespace holds any tab, only tabs
        // count, one level each. Otherwise every 4 spaces make one level, so 8 spaces give level 2
        // and 3 spaces give level 0. Only list items use it.
        val indentMatch = rawLine.takeWhile { it == ' ' || it == '\t' }
        val indentLevel = if (indentMatch.contains('\t')) {
            indentMatch.count { it == '\t' }
        } else {
            indentMatch.length / 4
        }
        
        val line = rawLine.trim()

        // A blank line ends whatever block is open; the empty except tag flushes every buffer.
        if (line.isEmpty()) {
            flushAllExcept(
                currentTableRows, blocks, currentBulletList, currentNumberedList, 
                currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, ""
            )
            continue
        }

        // 1. Markdown table detection
        val isTableRowLike = line.contains("|")
        // This separator test looks at the whole line: only colons, dashes, whitespace and pipes,
        // with at least one dash, as in "|:---|---:|".
        val isTableSeparatorLike = line.matches(Regex("^\\s*[:\\-\\s|]+\\s*$")) && line.contains("-")
        // Tables are checked first, so any line containing a pipe becomes a table row, even one
        // starting with '>' or a list marker, as long as it yields at least one cell.
        if (isTableRowLike) {
            val splitCells = line.split("|")
            // Only the piece before a leading pipe and the piece after a trailing pipe are
            // dropped. "| a | b |" splits into "", " a ", " b ", "" and gives [a, b], while "a||b"
            // keeps an empty middle cell.
            val cols = splitCells
                .mapIndexed { idx, value ->
                    val isFirstDelim = idx == 0 && line.startsWith("|")
                    val isLastDelim = idx == splitCells.lastIndex && line.endsWith("|")
                    if (isFirstDelim || isLastDelim) null else value.trim()
                }
                .filterNotNull()

            // A line that is only "|" leaves no cells, so it falls through to the later checks and
            // ends up in a paragraph.
            if (cols.isNotEmpty()) {
                flushAllExcept(
                    currentTableRows, blocks, currentBulletList, currentNumberedList, 
                    currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, "table"
                )
                // Avoid adding the separator row just formatting like |---|---|
                val isSeparator = cols.all { c -> c.isNotEmpty() && c.all { ch -> ch == '-' || ch == ':' || ch == ' ' } } || isTableSeparatorLike
                // Separator rows are skipped but still keep the table open, so the first kept row
                // becomes the header in flushTable.
                if (!isSeparator) {
                    currentTableRows.add(cols)
                }
                continue
            }
        }

        // 2. Markdown block quote detection
        if (line.startsWith(">")) {
            // Leading '>' characters and spaces form the prefix, so "> > text" is level 2 and ">
            // text" is level 1.
            val prefix = line.takeWhile { it == '>' || it == ' ' }
            val lvl = prefix.count { it == '>' }
            val trimmed = line.substring(prefix.length).trim()
            
            // Flush current blockquote content to one block if nested level changes
            if (lvl != currentBlockquoteLevel) {
                // This must run before currentBlockquoteLevel is updated, so the buffered lines
                // keep the level they were read at. Going from "> a" to ">> b" gives two
                // blockquote blocks.
                flushBlockquote(currentBlockquoteLines, blocks, currentBlockquoteLevel)
            }
            
            flushAllExcept(
                currentTableRows, blocks, currentBulletList, currentNumberedList, 
                currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, "blockquote"
            )
            
            currentBlockquoteLevel = lvl
            currentBlockquoteLines.add(trimmed)
            continue
        }

        // 3. Markdown image detection
        val imageMatch = """^!\[(.*?)\]\((.*?)\)$""".toRegex().find(line)
        // Image syntax must fill the whole trimmed line; an image with other text on the line
        // stays in a paragraph as literal text. Images are not buffered and go straight into
        // blocks once every buffer is flushed.
        if (imageMatch != null) {
            flushAllExcept(
                currentTableRows, blocks, currentBulletList, currentNumberedList, 
                currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, ""
            )
            val altText = imageMatch.groupValues[1]
            // The text in parentheses may carry a title. A value wrapped entirely in quotes is
            // unquoted, so "a b.png" in quotes becomes a b.png. Otherwise everything from the
            // first space is dropped, so img.png "Caption" becomes img.png.
            var urlStr = imageMatch.groupValues[2].trim()
            
            // Handle optional image title
            if (urlStr.length > 1 && (urlStr.startsWith("\"") && urlStr.endsWith("\"") ||
                urlStr.startsWith("'") && urlStr.endsWith("'"))) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            } else {
                val spaceIndex = urlStr.indexOf(' ')
                if (spaceIndex != -1) {
                    urlStr = urlStr.substring(0, spaceIndex).trim()
                }
            }
            blocks.add(MarkdownBlock.Image(urlStr, altText))
            continue
        }

        // 4. Markdown header detection
        if (line.startsWith("#")) {
            flushAllExcept(
                currentTableRows, blocks, currentBulletList, currentNumberedList, 
                currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, ""
            )
            // Any line starting with '#' is a header, with or without a space after the hashes;
            // "### Title" gives level 3 and text "Title".
            val level = line.takeWhile { it == '#' }.length
            val headerText = line.drop(level).trim()
            blocks.add(MarkdownBlock.Header(headerText, level))
            continue
        }

        // 5. Bullet list detection
        val bulletPrefixes = listOf("* ", "- ", "+ ")
        // Checked against the trimmed line, so indentation does not prevent a match. The marker
        // needs a following space, which keeps lines starting with "**bold**" out of bullet lists.
        val bullet = matchPrefix(line, bulletPrefixes)
        if (bullet != null) {
            flushAllExcept(
                currentTableRows, blocks, currentBulletList, currentNumberedList, 
                currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, "bullet"
            )
            // Consecutive bullet lines at any indent share one BulletList; the indent level taken
            // from the raw line sets the nesting when rendered.
            currentBulletList.add(ListItem(bullet, indentLevel))
            continue
        }

        // 6. Numbered list detection
        val numbered = matchNumberedPrefix(line)
        if (numbered != null) {
            flushAllExcept(
                currentTableRows, blocks, currentBulletList, currentNumberedList, 
                currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, "numbered"
            )
            // Only the item text is stored. The source number is discarded and RichText recounts
            // per level.
            currentNumberedList.add(ListItem(numbered, indentLevel))
            continue
        }

        // Default: paragraph line
        flushAllExcept(
            currentTableRows, blocks, currentBulletList, currentNumberedList, 
            currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, "paragraph"
        )
        // Consecutive plain lines pile up here and are joined with newlines into one paragraph
        // when another kind of line, a blank line or the end of input arrives.
        currentParagraphLines.add(line)
    }

    // Flush anything remaining at end of processing
    flushAllExcept(
        currentTableRows, blocks, currentBulletList, currentNumberedList, 
        currentParagraphLines, currentBlockquoteLines, currentBlockquoteLevel, ""
    )

    return blocks
}

/**
 * Does nothing on an empty buffer, so repeated flushes add no empty blocks.
 */
private fun flushParagraph(lines: MutableList<String>, blocks: MutableList<MarkdownBlock>) {
    if (lines.isNotEmpty()) {
        blocks.add(MarkdownBlock.Paragraph(lines.joinToString("\n")))
        lines.clear()
    }
}

/**
 * The first buffered row becomes the header and the rest the body, so a single-row table has
 * headers and an empty body. drop returns a new list, so clearing rows afterwards does not empty
 * the block.
 */
private fun flushTable(rows: MutableList<List<String>>, blocks: MutableList<MarkdownBlock>) {
    if (rows.isNotEmpty()) {
        val headers = rows.first()
        val body = if (rows.size > 1) rows.drop(1) else emptyList()
        blocks.add(MarkdownBlock.Table(headers, body))
        rows.clear()
    }
}

/**
 * toList copies the items before clear, so the stored block keeps its contents.
 */
private fun flushBulletList(items: MutableList<ListItem>, blocks: MutableList<MarkdownBlock>) {
    if (items.isNotEmpty()) {
        blocks.add(MarkdownBlock.BulletList(items.toList()))
        items.clear()
    }
}

private fun flushNumberedList(items: MutableList<ListItem>, blocks: MutableList<MarkdownBlock>) {
    if (items.isNotEmpty()) {
        blocks.add(MarkdownBlock.NumberedList(items.toList()))
        items.clear()
    }
}

/**
 * level must be the level the buffered lines were read at, which is why callers flush before
 * changing it.
 */
private fun flushBlockquote(
    lines: MutableList<String>,
    blocks: MutableList<MarkdownBlock>,
    level: Int
) {
    if (lines.isNotEmpty()) {
        blocks.add(MarkdownBlock.Blockquote(lines.joinToString("\n"), level))
        lines.clear()
    }
}

/**
 * except names the one buffer to keep open: "table", "bullet", "numbered", "paragraph" or
 * "blockquote". Any other value, such as "", flushes all five. Because at most one buffer is
 * non-empty, the flush order here does not change the block order.
 */
private fun flushAllExcept(
    currentTableRows: MutableList<List<String>>,
    blocks: MutableList<MarkdownBlock>,
    currentBulletList: MutableList<ListItem>,
    currentNumberedList: MutableList<ListItem>,
    currentParagraphLines: MutableList<String>,
    currentBlockquoteLines: MutableList<String>,
    currentBlockquoteLevel: Int,
    except: String
) {
    if (except != "table") flushTable(currentTableRows, blocks)
    if (except != "bullet") flushBulletList(currentBulletList, blocks)
    if (except != "numbered") flushNumberedList(currentNumberedList, blocks)
    if (except != "paragraph") flushParagraph(currentParagraphLines, blocks)
    if (except != "blockquote") {
        flushBlockquote(currentBlockquoteLines, blocks, currentBlockquoteLevel)
    }
}

/**
 * Prefixes are tried in list order. Returns the trimmed text after the first match, or null when
 * none match.
 */
private fun matchPrefix(line: String, prefixes: List<String>): String? {
    for (prefix in prefixes) {
        if (line.startsWith(prefix)) {
            return line.substring(prefix.length).trim()
        }
    }
    return null
}

/**
 * Needs digits, then '.' or ')', then at least one whitespace character, so "1." alone or "1.5 kg"
 * is not an item. Returns the trimmed rest of the line.
 */
private fun matchNumberedPrefix(line: String): String? {
    // Matches "1. ", "2) ", etc.
    val regex = "^\\d+[.\\)]\\s+(.*)".toRegex()
    val match = regex.find(line)
    return match?.groupValues?.get(1)?.trim()
}

/**
 * Parses inline markdown like bold and italics natively.
 */
fun parseInlineMarkdown(text: String): AnnotatedString {
    // Scans the text once, left to right, copying plain characters and consuming marker runs. Bold
    // and italic each record the output position where their span opened. Closing a span styles
    // the output written since then, so consumed markers never appear in the result.
    return buildAnnotatedString {
        var i = 0
        val length = text.length
        
        // Bold state
        var isBold = false
        // -1 means no bold span is open.
        var boldStartIndex = -1
        
        // Italic state
        var isItalic = false
        var italicStartIndex = -1
        
        // Acts only on a real change of state. Opening records the current output length; closing
        // styles from that point to the current length and resets the start to -1.
        fun setBold(active: Boolean) {
            if (isBold != active) {
                isBold = active
                if (isBold) {
                    boldStartIndex = this@buildAnnotatedString.length
                } else {
                    if (boldStartIndex != -1) {
                        addStyle(
                            style = SpanStyle(fontWeight = FontWeight.Bold),
                            start = boldStartIndex,
                            end = this@buildAnnotatedString.length
                        )
                    }
                    boldStartIndex = -1
                }
            }
        }
        
        fun setItalic(active: Boolean) {
            if (isItalic != active) {
                isItalic = active
                if (isItalic) {
                    italicStartIndex = this@buildAnnotatedString.length
                } else {
                    if (italicStartIndex != -1) {
                        addStyle(
                            style = SpanStyle(fontStyle = FontStyle.Italic),
                            start = italicStartIndex,
                            end = this@buildAnnotatedString.length
                        )
                    }
                    italicStartIndex = -1
                }
            }
        }

        // Longer markers are tried first, so "**" is read as bold rather than two italic markers,
        // and "***" as bold and italic together.
        while (i < length) {
            var parsedMatched = false
            
            // Priority 1: Bold-Italic (*** or ___)
            if (i + 2 < length && (text.startsWith("***", i) || text.startsWith("___", i))) {
                val prefix = text.substring(i, i + 3)
                
                // Closing if both are active
                if (isBold && isItalic) {
                    setBold(false)
                    setItalic(false)
                    i += 3
                    parsedMatched = true
                } 
                // Opening if neither is active and a closing sequence exists later
                else if (!isBold && !isItalic) {
                    // An opening counts only when the same sequence appears somewhere later. The
                    // search does not look at what lies between, so any later match qualifies.
                    val hasClosing = text.indexOf(prefix, i + 3) != -1
                    if (hasClosing) {
                        setBold(true)
                        setItalic(true)
                        i += 3
                        parsedMatched = true
                    }
                }
            }
            
            if (parsedMatched) continue
            
            // Priority 2: Bold (** or __)
            if (!parsedMatched && i + 1 < length && (text.startsWith("**", i) || text.startsWith("__", i))) {
                val prefix = text.substring(i, i + 2)
                
                // Closing accepts "**" or "__" whichever one opened the span, while opening needs
                // the same two characters later in the text.
                if (isBold) {
                    setBold(false)
                    i += 2
                    parsedMatched = true
                } else {
                    val hasClosing = text.indexOf(prefix, i + 2) != -1
                    if (hasClosing) {
                        setBold(true)
                        i += 2
                        parsedMatched = true
                    }
                }
            }
            
            if (parsedMatched) continue
            
            // Priority 3: Italic (* or _)
            if (!parsedMatched && (text.startsWith("*", i) || text.startsWith("_", i))) {
                // "2*3" keeps its star as text because no later '*' exists. "snake_case_name"
                // italicizes "case" and drops both underscores.
                val prefix = text.substring(i, i + 1)
                
                if (isItalic) {
                    setItalic(false)
                    i += 1
                    parsedMatched = true
                } else {
                    val hasClosing = text.indexOf(prefix, i + 1) != -1
                    if (hasClosing) {
                        setItalic(true)
                        i += 1
                        parsedMatched = true
                    }
                }
            }
            
            if (parsedMatched) continue
            
            // Plain character
            append(text[i])
            i += 1
        }
        
        // Flush unterminated active formats at the end
        if (boldStartIndex != -1) {
            // Any span still open when the scan ends is styled through the end of the output.
            addStyle(
                style = SpanStyle(fontWeight = FontWeight.Bold),
                start = boldStartIndex,
                end = this@buildAnnotatedString.length
            )
        }
        if (italicStartIndex != -1) {
            addStyle(
                style = SpanStyle(fontStyle = FontStyle.Italic),
                start = italicStartIndex,
                end = this@buildAnnotatedString.length
            )
        }
    }
}
