package com.tencent.mtt.browser.bookmark.engine;

import java.util.Set;

/**
 * Checks a where clause against a small grammar and throws IllegalArgumentException on the first
 * problem. Every identifier that is not IS, AND, OR, NULL or LIKE (in any case) must be in the given name set.
 * Literals may only be single-quoted strings or "?".
 */
public class WhereClauseParser
{
  /**
   * Token codes are only compared with each other. The initial tokenType of 0 matches none of
   * them.
   */
  private static final int EOF = 9;
  private static final int LITERAL = 6;
  private static final int LPAREN = 1;
  private static final int NULL = 8;
  private static final int OPERATOR = 7;
  private static final int RPAREN = 2;
  private static final int LOGIC = 3;
  private static final int COMPARISON = 5;
  private static final int NAME = 4;

  /**
   * 解析和验证查询条件子句
   * 
   * @param whereClause
   *            查询条件语句
   * @param nameTokens
   *            标示符集合
   * @throws IllegalArgumentException
   *             如果语句不合法，抛出异常
   */
  public static void validateWhere(String whereClause, Set<String> nameTokens)
  {
    // A null clause is accepted as is. An empty string is rejected, because the first token is EOF
    // where a column name is required.
    if (whereClause == null)
      return;

    try
    {
      Tokenizer tokenizer = new Tokenizer(whereClause, nameTokens);

      // grammar is
      // expression : term { "OR"|"AND" term } ;
      // term : "(" expression ")" | comparison ;
      // comparison : name comparison_operator literal
      // | name "IS" "NULL" ;
      // literal : quoted string | "?"

      parseExpression(tokenizer);
      // parseExpression stops at the first token it cannot continue with. A stray ")" or a second
      // comparison without AND/OR is caught here.
      if (tokenizer.getType() != EOF)
        throw new IllegalArgumentException("syntax error");

    }
    catch (RuntimeException e)
    {
      throw e;
    }
  }

  // expression : term { "OR"|"AND" term } ;
  private static void parseExpression(Tokenizer tokenizer)
  {
    // AND and OR share one level, so only the shape is checked, not precedence.
    do
    {
      if (tokenizer.getType() == LPAREN)
      {
        tokenizer.advance();
        parseExpression(tokenizer);
        if (tokenizer.getType() != RPAREN)
          throw new IllegalArgumentException("syntax error, unmatched parenthese");

        tokenizer.advance();
      }
      else
        parseComparison(tokenizer);

      // Every AND/OR must be followed by another term, so a trailing "AND" fails in the next pass.
      if (tokenizer.getType() != LOGIC)
        return;

      tokenizer.advance();

    } while (true);
  }

  // comparison : name comparison_operator literal
  // | name "IS" "NULL" ;
  private static void parseComparison(Tokenizer tokenizer)
  {
    if (tokenizer.getType() != NAME)
      throw new IllegalArgumentException("syntax error, expected column name");

    tokenizer.advance();

    if (tokenizer.getType() == COMPARISON)
    {
      // name comparison_operator literal
      tokenizer.advance();
      if (tokenizer.getType() != LITERAL)
        throw new IllegalArgumentException("syntax error, expected quoted string");

      tokenizer.advance();
    }
    else
      // name "IS" "NULL"
      if (tokenizer.getType() == OPERATOR)
      {
        tokenizer.advance();
        if (tokenizer.getType() != NULL)
          throw new IllegalArgumentException("syntax error, expected NULL");

        tokenizer.advance();
      }
      else
        // unknown token
        throw new IllegalArgumentException("syntax error after column name");
  }

  private static class Tokenizer
  {
    private final String text;
    private final Set<String> columns;

    private int pos = 0;
    private final char[] chars;
    private int tokenType = 0;

    /**
     * 构造函数
     * 
     * @param s
     *            语句
     * @param nameTokens
     *            标识符集合，既处理保留码之外的标识符
     */
    public Tokenizer(String s, Set<String> nameTokens)
    {
      text = s;
      columns = nameTokens;
      chars = new char[text.length()];
      text.getChars(0, chars.length, chars, 0);
      // The first token is read up front so getType() is valid right after construction.
      advance();
    }

    // first character of an identifier
    private final static boolean isIdentStart(char c)
    {
      return (c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
    }

    private final static boolean isIdentPart(char c)
    {
      return ((c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) || (c >= '0' && c <= '9'));
    }

    // get the current token status
    public int getType()
    {
      return tokenType;
    }

    // read the next token
    public void advance()
    {
      char[] chars = this.chars;
      // first skip the space
      while (pos < chars.length && chars[pos] == ' ')
        pos++;
      // checking the EOF use the tokentype EOF
      if (pos == chars.length)
      {
        tokenType = EOF;
        return;
      }

      if (chars[pos] == '(')
      {
        pos++;
        tokenType = LPAREN;
        return;
      }

      if (chars[pos] == ')')
      {
        pos++;
        tokenType = RPAREN;
        return;
      }

      // '?' counts as a literal
      if (chars[pos] == '?')
      {
        pos++;
        tokenType = LITERAL;
        return;
      }

      // Accepted comparison operators are =, ==, >, >=, <, <=, <>, != and LIKE.
      if (chars[pos] == '=')
      {
        pos++;
        tokenType = COMPARISON;
        // test the operator
        if (pos < chars.length && chars[pos] == '=') // just keep the matched
                                                     // operator '=='
          pos++;
        return;
      }

      if (chars[pos] == '>')
      {
        pos++;
        tokenType = COMPARISON;
        if (pos < chars.length && chars[pos] == '=')
          pos++;
        return;
      }

      if (chars[pos] == '<')
      {
        pos++;
        tokenType = COMPARISON;
        if (pos < chars.length && (chars[pos] == '=' || chars[pos] == '>'))
          pos++;
        return;
      }

      if (chars[pos] == '!')
      {
        pos++;
        tokenType = COMPARISON;
        // only != is allowed
        if (pos < chars.length && chars[pos] == '=')
          pos++;
        else
          throw new IllegalArgumentException("Unexpected character after !");
        return;
      }

      // 标识符：关键字或列名
      // name, operator, logic, null 都转化为关键字存储
      if (isIdentStart(chars[pos]))
      {
        // 标识符
        int start = pos;
        pos++;
        while ((pos < chars.length) && isIdentPart(chars[pos]))
        {
          pos++;
        }
        String word = text.substring(start, pos);
        // 关键字最长4个字符
        if ((pos - start) <= 4)
        {
          // 关键字, in any case as SQL takes them; LIKE compares as the operators above do
          if (word.equalsIgnoreCase("IS"))
          {
            tokenType = OPERATOR;
            return;
          }
          if (word.equalsIgnoreCase("OR") || word.equalsIgnoreCase("AND"))
          {
            tokenType = LOGIC;
            return;
          }
          if (word.equalsIgnoreCase("NULL"))
          {
            tokenType = NULL;
            return;
          }
          if (word.equalsIgnoreCase("LIKE"))
          {
            tokenType = COMPARISON;
            return;
          }
        }
        // 在列集合中的是列名
        if (columns.contains(word))
        {
          tokenType = NAME;
          return;
        }

        // 全部标识符名称必须在指定的集合内
        throw new IllegalArgumentException("unrecognized column or keyword");
      }

      // character string
      if (chars[pos] == '\'')
      {
        // 处理字符串
        pos++;
        while (pos < chars.length)
        {
          // A doubled quote is an escaped quote: in 'it''s' this step and the one below together
          // skip both quotes.
          if (chars[pos] == '\'')
          {
            // 两个连续的单引号表示转义的引号
            if (pos + 1 < chars.length && chars[pos + 1] == '\'')
            {
              pos++;
            }
            else
            {
              break; // 这里也有终止符'
            }
          }
          pos++;
        }
        // 直到结束都没有终结。
        if (pos == chars.length)
        {
          throw new IllegalArgumentException("unterminated string");
        }
        pos++; // 跳过最后一个引号
        tokenType = LITERAL;
        return;
      }

      // Digits and double quotes land here, so numbers must be passed as '5' or "?".
      throw new IllegalArgumentException("illegal character");
    }
  }
}
