/*
 * Loads a text resource, optionally through a memory cache and a byte-keyed transform, and renders
 * it as a template. Rendering first replaces {@name} placeholders from merged variable maps. Then
 * processDirectives walks the {@insert}, {@data}, {@set}, {@unset}, {@put}, {@for} and {@if…}
 * directives, keeping variables in a Variables map that later directives share. Inserted resources
 * are rendered through createResource and expandPlaceholders, which calls processDirectives again,
 * so inserts recurse. Variables.resolve substitutes @name and @name[index] references and
 * evaluates #*…*# integer arithmetic until a pass changes nothing.
 */
package app.pack;

import android.content.Context;

import app.expression.ExpressionEvaluator;
import app.expression.ExpressionParser;
import app.expression.StringFilters;
import app.network.ByteUtils;
import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateResource extends PackDataSource {
	private static final Pattern labelPattern = Pattern.compile("^\\s*([a-zA-Z0-9_]+):"),
			referencePattern = Pattern.compile("@([a-zA-Z0-9_]+)(?:(?!\\[)\\b|\\[((?:(?!#\\*)[^\\]])+)\\])|#\\*\\s*((?:(?!(?<!\\\\)@[a-zA-z0-9_]+)[^\\*])+)\\*#"),
			termPattern = Pattern.compile("\\s*(?:(\\d+)|([%/\u00D7+-]))\\s*"),
			invalidTermPattern = Pattern.compile("[^0-9 %\u00D7/+-]"),
			directivePattern = Pattern.compile("\\{@(insert|set|unset|if(?:not|ge?|le?|)|endif|for|endfor|data|put)\\s*(?:\\}|:?([^}]*)\\})"),
			directiveNamePattern = Pattern.compile("@(insert|set|unset|if(?:not|ge?|le?|)|endif|for|endfor|data|put)"),
			ifDirectivePattern = Pattern.compile("if(?:not|ge?|le?|)"),
			assignmentPattern = Pattern.compile("\\s*(@[a-zA-Z0-9_]+(?:(?!\\[)\\b|\\[(?:(?!<=)[^\\]])+\\]))(?:\\s*=\\s*(.*)\\s*)?"),
			rangePattern = Pattern.compile("(\\d+|@[a-zA-Z0-9_]+(?:(?!\\[)\\b|\\[(?:(?!#\\*)[^\\]])+\\])|#\\*\\s*(?:(?!(?<!\\\\)@[a-zA-z0-9_]+)[^\\*]+)\\*#)\\.\\.(\\d+|@[a-zA-Z0-9_]+(?:(?!\\[)\\b|\\[(?:(?!#\\*)[^\\]])+\\])|#\\*\\s*(?:(?!(?<!\\\\)@[a-zA-z0-9_]+)[^\\*]+)\\*#)"),
			placeholderPattern = Pattern.compile("\\{(@[a-zA-Z0-9_+]+)(?:>([a-zA-z0-9_, ]*))?\\}");

	public static class Variables extends HashMap<String, String> {
		/**
		 * A null index stores nothing and returns null; otherwise the variable named by the range
		 * tag gets the index as text.
		 */
		@SuppressWarnings({"UnusedReturnValue"})
		public String putLoopIndex(RangeTag mark, Integer i) {
			return i == null ? null : super.put(mark.name, String.valueOf(i));
		}

		public String putTag(Tag param) {
			return super.put(param.name, param.value);
		}

		public String resolve(String nextScript) {
			boolean complete;

			do {
				Matcher refMatcher = referencePattern.matcher(nextScript);
				StringBuffer buffer = new StringBuffer();

				complete = true;

				while (refMatcher.find()) {
					String varName = refMatcher.group(1),
							indexExpr = refMatcher.group(2),
							operatorExpr = refMatcher.group(3);

					if (StringUtils.isNotEmpty(varName)) {
						String alias = bracketedKey("@" + varName, indexExpr),
								value = this.get(alias);

						if (value == null || !StringUtils.isSafeReplacement(value, refMatcher.group(0))) {
							refMatcher.appendReplacement(buffer, "");
						} else {
							refMatcher.appendReplacement(buffer, value);
							complete = false;
						}
					} else {
						if (StringUtils.isNotEmpty(operatorExpr)) {
							// Terms apply strictly left to right with no precedence: "7 + 3 × 2"
							// gives 7, then 10, then 20. A number seen before any operator sets
							// the result.
							if (!invalidTermPattern.matcher(operatorExpr).find()) {
								Matcher matcher = termPattern.matcher(operatorExpr);
								Operator operator = null;
								int result = 0;

								while (matcher.find()) {
									String digital = matcher.group(1),
											symbol = matcher.group(2);

									if ("+".equals(symbol)) {
										operator = Operator.ADDITION;
									} else if ("-".equals(symbol)) {
										operator = Operator.MINUS;
									} else if ("%".equals(symbol)) {
										operator = Operator.MOD;
									} else if ("\u00D7".equals(symbol)) {
										operator = Operator.MULTIPLY;
									} else if ("/".equals(symbol)) {
										operator = Operator.DIVISION;
									} else if (StringUtils.isNotEmpty(digital)) {
										Integer first = StringUtils.parseIntOrDefault(digital, null);

										if (first != null) {
											if (operator == null) {
												result = first;
											} else {
												switch (operator) {
													case ADDITION:
														result += first;
														break;
													case MINUS:
														result -= first;
														break;
													case MOD:
														// A zero divisor or modulus leaves the
														// result as it is.
														if (first != 0) result %= first;
														break;
													case MULTIPLY:
														result *= first;
														break;
													case DIVISION:
														if (first != 0) result /= first;
														break;
												}
											}
										}
									}
								}

								refMatcher.appendReplacement(buffer, String.valueOf(result));
							} else {
								// Text with characters other than digits, spaces and the five
								// operators is emitted as written, without the #* *# markers.
								refMatcher.appendReplacement(buffer, operatorExpr);
							}

							// Marks the pass as changed, so resolve scans its output once more.
							complete = false;
						}
					}
				}

				refMatcher.appendTail(buffer);
				nextScript = buffer.toString();
			} while (!complete);
			return nextScript;
		}
	}

	/**
	 * Name/value pair parsed from one directive argument; the name keeps its @ and any [index].
	 */
	private static class Tag {
		String name = null;
		String value = null;
	}

	/**
	 * Parsed range argument: name is the loop variable, and start and end are inclusive bounds.
	 */
	private static class RangeTag extends Tag {
		Integer start = null, end = null;

		public boolean isRange() {
			return start != null && end != null && StringUtils.isNotEmpty(name);
		}
	}

	private enum Operator {
		ADDITION, MINUS, MOD, MULTIPLY, DIVISION
	}

	/**
	 * When true, loadContent reads line by line and joins the lines with no separator.
	 */
	protected boolean lineMode = false;
	private boolean transformEnabled = true, cacheEnabled = true;
	/**
	 * Chooses between full template rendering and plain loading in getSourceUri.
	 */
	private boolean processTemplate;

	public TemplateResource(String packKey, String fullPath, byte[] bytes, Context context, boolean processTemplate) {
		super(packKey, fullPath, bytes, context);
		this.processTemplate = processTemplate;
	}

	/**
	 * With mergeLine the lines are concatenated with no separator; otherwise every line, including
	 * the last, gets a trailing "\n". Returns null when no stream opens.
	 */
	private String readText(boolean mergeLine) throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStream inputStream = openStream();
		if (inputStream == null)
			return null;

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String line;

		while ((line = reader.readLine()) != null) {
			builder.append(line);
			if (!mergeLine) builder.append("\n");
		}

		inputStream.close();
		return builder.toString();
	}

	private void resolveTagValue(Tag tag, Variables vars) {
		if (tag.value != null && tag.value.startsWith("@")) {
			String expression = tag.value.substring(1);
			if (StringUtils.isNotEmpty(expression) && expression.startsWith("@"))
				tag.value = vars.get(expression);
		}
	}

	private void applySet(Variables localValues, Variables globalVariables) {
		if (localValues != null) {
			if (globalVariables.isEmpty()) {
				globalVariables.putAll(localValues);
			} else {
				for (Map.Entry<String, String> entry : localValues.entrySet()) {
					String key = entry.getKey(),
							value = entry.getValue();

					if (value != null) {
						value = globalVariables.resolve(value);
					}

					globalVariables.put(key, value);
				}
			}
		}
	}

	private boolean evaluateCondition(String name, Variables localValues, Variables globalVariables) {
		boolean eligible = true;
		for (Map.Entry<String, String> entry : localValues.entrySet()) {
			String varName = entry.getKey(),
					expression = globalVariables.resolve(StringUtils.nullToEmpty(entry.getValue()));

			if (varName == null)
				continue;

			String tmpValue = StringUtils.nullToEmpty(globalVariables.resolve(varName));
			switch (name) {
				case "if":
					if (!expression.equals(tmpValue)) {
						eligible = false;
					}
					break;
				case "ifnot":
					if (expression.equals(tmpValue)) {
						eligible = false;
					}
					break;
				case "ifg":
					if (StringUtils.parseIntegerOrDefault(expression, 0) <= StringUtils.parseIntegerOrDefault(tmpValue, 0)) {
						eligible = false;
					}
					break;
				case "ifge":
					if (StringUtils.parseIntegerOrDefault(expression, 0) < StringUtils.parseIntegerOrDefault(tmpValue, 0)) {
						eligible = false;
					}
					break;
				case "ifl":
					if (StringUtils.parseIntegerOrDefault(expression, 0) >= StringUtils.parseIntegerOrDefault(tmpValue, 0)) {
						eligible = false;
					}
					break;
				case "ifle":
					if (StringUtils.parseIntegerOrDefault(expression, 0) > StringUtils.parseIntegerOrDefault(tmpValue, 0)) {
						eligible = false;
					}
					break;
			}

			if (!eligible) break;
		}
		return eligible;
	}

	private void parseData(Variables localValues, Variables globalVariables, String[] params) {
		String dataName = globalVariables.resolve(params[0]),
				text = readResource(dataName, "");
		String alias = "@" + localValues.get("@name"),
				value;
		boolean perLineSplit = !"false".equalsIgnoreCase(localValues.get("@split"));

		if (StringUtils.isNotEmpty(text) && StringUtils.isNotEmpty(alias)) {
			// The whole text goes under @alias[0] first; per-line splitting then overwrites it
			// with the line count.
			globalVariables.put(indexedName(alias, 0), text);
			String[] lines = text.split("\\r?\\n");

			if (perLineSplit && StringUtils.hasElements(lines)) {
				globalVariables.put(indexedName(alias, 0), String.valueOf(lines.length));
				for (int i = 0; i < lines.length; i++) {
					String key = String.valueOf(i + 1),
							line = lines[i];

					if (StringUtils.isNotEmpty(line)) {
						Matcher matcher = labelPattern.matcher(line);

						if (matcher.find()) {
							key = matcher.group(1);
							line = line.substring(matcher.group(0).length());
						}

						if (lines[i].indexOf('|') > 0) {
							String[] segments = line.split("\\|");
							if (StringUtils.hasElements(segments)) {
								for (int j = 0; j < segments.length; j++) {
									value = segments[j];
									String token = String.valueOf(j + 1);
									Matcher tokenMatcher = labelPattern.matcher(value);

									if (tokenMatcher.find()) {
										token = tokenMatcher.group(1);
										value = value.substring(tokenMatcher.group(0).length());
									}

									globalVariables.put(indexedKey(alias, key, token), value);
								}
							}
						} else {
							globalVariables.put(indexedKey(alias, key, null), line);
						}
					}
				}
			} else {
				globalVariables.put(alias, text);
			}
		}
	}

	private String expandPlaceholders(Variables localValues, Variables parentValues) throws IOException {
		String resultContent = loadContent();
		if (resultContent == null) {
			return "";
		}

		if ((localValues != null && !localValues.isEmpty()) || (parentValues != null && !parentValues.isEmpty())) {
			Variables mergedValues = new Variables();

			if (parentValues != null) mergedValues.putAll(parentValues);
			if (localValues != null) mergedValues.putAll(localValues);

			Matcher placeholderMatcher = placeholderPattern.matcher(resultContent);
			StringBuffer buffer = new StringBuffer(resultContent.length());
			int[] indexes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

			while (placeholderMatcher.find()) {
				String label = placeholderMatcher.group(1);
				if (StringUtils.isNotEmpty(label)) {
					// Joins the first part with the values of the others: with @i=3, {@item+i}
					// becomes the label @item3. Parts with no value add nothing.
					if (label.contains("+")) {
						//变量连接符
						String[] labels = label.split("\\+");
						StringBuilder valueBuilder = new StringBuilder(label.length());
						valueBuilder.append(labels[0]);
						for (int i = 1; i < labels.length; i++) {
							String var = mergedValues.get("@" + labels[i]);
							if (var != null) {
								valueBuilder.append(var);
							}
						}
						label = valueBuilder.toString();
					}

					// Counters are per call and chosen by the optional single digit, 0 to 9.
					// {@_COUNTER} increments slot 0 and prints it, while {@_COUNTER_2_LAST} prints
					// slot 2 without incrementing it. Other @_ labels pass through, changed only
					// by filters.
					if (label.startsWith("@_")) {
						Matcher counterMatcher = counterPattern.matcher(label),
								counterLastMatcher = counterLastPattern.matcher(label);

						if (counterMatcher.matches()) {
							int index = StringUtils.parseIntOrDefault(counterMatcher.group(1), 0);
							indexes[index]++;
							label = String.valueOf(indexes[index]);
						} else if (counterLastMatcher.matches()) {
							label = String.valueOf(indexes[StringUtils.parseIntOrDefault(counterLastMatcher.group(1), 0)]);
						}

						String filterExp = placeholderMatcher.group(2);
						if (StringUtils.isNotEmpty(filterExp)) {
							label = StringFilters.applyFilters(label, filterExp.split(","));
						}
					} else if (isDirective(label)) {
						// Bare directive placeholders such as {@endif} are put back whole so that
						// processDirectives still finds them.
						label = placeholderMatcher.group(0);
					} else if (mergedValues.containsKey(label)) {
						label = mergedValues.get(label);
						String filterExp = placeholderMatcher.group(2);
						if (StringUtils.isNotEmpty(filterExp)) {
							label = StringFilters.applyFilters(label, filterExp.split(","));
						}
					}

					// A label matching none of these cases is emitted without its braces, as @name
					// reference text.
					placeholderMatcher.appendReplacement(buffer, Matcher.quoteReplacement(label));
				}
			}

			placeholderMatcher.appendTail(buffer);
			return (processDirectives(buffer.toString(), mergedValues));
		} else {
			return resultContent;
		}
	}

	/**
	 * With a complete range tag, the target is rendered once for each index from start to end
	 * inclusive, with the loop variable set in localValues each time. Without one, the target is
	 * rendered once. Because this is a do-while loop, a range whose start exceeds its end still
	 * renders once, at start.
	 */
	private String insertLoop(Variables localValues, Variables globalVariables, String[] params, RangeTag endMark) {
		boolean isBlock = (endMark != null && endMark.isRange());
		Integer iteratorIndex = null;
		StringBuffer buffer = null;
		String value;

		if (isBlock) {
			iteratorIndex = endMark.start;
		}

		//插入资源
		do {
			if (isBlock) {
				localValues.putLoopIndex(endMark, iteratorIndex);
			}

			value = renderResource(localValues, globalVariables, params[0], "");

			if (isBlock) {
				if (buffer == null) {
					// The capacity assumes every pass is as long as the first; max(0, …) keeps it
					// valid when start exceeds end.
					int capacity = Math.max(0, (endMark.end - endMark.start + 1) * value.length());
					buffer = new StringBuffer(capacity);
				}
				buffer.append(value);
				iteratorIndex++;
			}
		} while (isBlock && iteratorIndex <= endMark.end);

		if (buffer != null)
			value = buffer.toString();
		return value;
	}

	private boolean isDirective(String var) {
		return directiveNamePattern.matcher(var).matches();
	}

	private Tag parseTag(String line, Variables temporaryValues) {
		if (StringUtils.isEmpty(line)) return null;
		Matcher matcher = assignmentPattern.matcher(line);

		if (matcher.matches()) {
			String key = matcher.group(1),
					value = matcher.groupCount() >= 2 ? matcher.group(2) : "";

			Matcher rangeMatcher = value != null ? rangePattern.matcher(value) : null;
			if (rangeMatcher != null && rangeMatcher.matches()) {
				//非Tag, 返回Range
				try {
					RangeTag rangeTag = new RangeTag();
					rangeTag.start = Integer.valueOf(temporaryValues.resolve(rangeMatcher.group(1)));
					rangeTag.end = Integer.valueOf(temporaryValues.resolve(rangeMatcher.group(2)));
					rangeTag.name = key;
					return rangeTag;
				} catch (NumberFormatException ignored) {
					return null;
				}
			} else {
				Tag tag = new Tag();
				tag.name = key;
				tag.value = value;
				return tag;
			}
		}

		return null;
	}

	/**
	 * Evaluates params[0] with ExpressionParser and ExpressionEvaluator over values. If that
	 * yields nothing or throws, it falls back to resolving the first key of tmpVariables in
	 * HashMap order, which is unspecified. Returns "" when there are no keys.
	 */
	private String resolvePut(String[] params, Variables tmpVariables, Variables values) {
		//Expression Parser
		if (StringUtils.hasElements(params)) {
			ExpressionParser parser = new ExpressionParser();
			LinkedList<Object> nodes = parser.parse(params[0]);
			if (StringUtils.hasItems(nodes)) {
				ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(nodes, values);
				try {
					String calculated = String.valueOf(expressionEvaluator.evaluate());
					if (StringUtils.isNotEmpty(calculated))
						return calculated;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		for (Map.Entry<String, String> entry : tmpVariables.entrySet()) {
			String keyExp = entry.getKey();
			String result = null;

			if (keyExp != null) {
				result = values.resolve(keyExp);
			}

			if (result != null) return result;
		}

		return "";
	}

	/**
	 * Errors while creating or rendering the target are printed, and finalValue is returned
	 * instead.
	 */
	private String renderResource(Variables localValues, Variables globalVariables, String target, String finalValue) {
		try {
			TemplateResource resource = createResource(target);
			finalValue = resource.expandPlaceholders(localValues, globalVariables);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalValue;
	}

	/**
	 * Line mode is turned off so that line breaks survive for the splitting in parseData; errors
	 * yield finalValue.
	 */
	private String readResource(String dataName, String finalValue) {
		try {
			TemplateResource resource = createResource(dataName);
			resource.setLineMode(false);
			finalValue = resource.loadContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalValue;
	}

	/**
	 * Reads every character and keeps the original line endings; available() only sizes the
	 * builder.
	 */
	private String readStreamText() throws IOException {
		InputStream inputStream = openStream();
		if (inputStream == null)
			return "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		//读取整个文档内容
		StringBuilder builder;
		char[] cBuffer = new char[2048];
		int length, available = inputStream.available();
		if (available > 0) {
			builder = new StringBuilder(available);
		} else {
			builder = new StringBuilder();
		}

		while ((length = reader.read(cBuffer)) > 0) {
			builder.append(cBuffer, 0, length);
		}

		inputStream.close();
		return builder.toString();
	}

	/**
	 * Recursive mode forces line mode, so lines are joined before directives run.
	 * expandPlaceholders with two empty maps returns the content as loaded.
	 */
	protected String renderOutput(boolean recursive) throws IOException {
		if (recursive) {
			setLineMode(true);
		}

		return recursive ? processDirectives(expandPlaceholders(null, newVariables()), null) : loadContent();
	}

	/**
	 * Cache entries are keyed by fullPath and hold the text after the transform, so a hit skips
	 * both reading and ByteUtils.decryptWithKey. Empty cached text counts as a miss.
	 */
	public String loadContent() throws IOException {
		StringLruCache contentCache = null;
		if (cacheEnabled) {
			contentCache = AppContext.getMemoryCache();
			if (contentCache != null) {
				String content = contentCache.get(fullPath);
				if (StringUtils.isNotEmpty(content)) {
					LogHelper.verbose("ResourceText", "load file from cache : " + fullPath);
					return content;
				}
			}
		}

		LogHelper.verbose("ResourceText", "load file : " + fullPath);
		String fileText;

		if (lineMode) {
			fileText = readText(true);
		} else {
			fileText = readStreamText();
		}

		// The transform runs only when key bytes exist, the text is non-empty and transformEnabled
		// is set.
		if (this.bytes != null && StringUtils.isNotEmpty(fileText) && transformEnabled) {
			fileText = ByteUtils.decryptWithKey(fileText, this.bytes);
		}

		if (cacheEnabled && contentCache != null && fileText != null) {
			contentCache.put(fullPath, fileText);
		}

		return fileText;
	}

	/**
	 * Scans directives left to right, appending the text between them and each directive's output
	 * to buffer. Arguments are parsed into localVariables, except that the first range tag becomes
	 * endMark. For insert and data, params[0] instead names the target resource. set, unset and
	 * data change globalVariables, which later directives and nested for/if bodies share; a null
	 * initialVariables starts from an empty map.
	 */
	protected String processDirectives(String scriptText, Variables initialVariables) {
		long time = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer(scriptText.length());
		Matcher matcher = directivePattern.matcher(scriptText);

		//标签预处理
		String name, argument;
		String[] params;
		Variables globalVariables, localVariables;
		globalVariables = initialVariables == null ? newVariables() : initialVariables;

		directiveLoop:
		while (matcher.find()) {
			name = matcher.group(1);
			// directivePattern always has two groups, so argument is group 2, which is null when
			// the directive has no arguments.
			argument = matcher.groupCount() == 2 ? matcher.group(2) : "";
			String value = "";
			params = null;

			if (StringUtils.isNotEmpty(name)) {
				localVariables = new Variables();
				RangeTag endMark = null;

				if (StringUtils.isNotEmpty(argument)) {
					params = argument.split(":");
				}

				if (params != null && params.length > 0) {
					boolean isData = "insert".equals(name) || "data".equals(name);
					int startIndex = isData ? 1 : 0;
					for (int i = startIndex; i < params.length; i++) {
						Object temporary = parseTag(params[i], globalVariables);
						if (temporary instanceof RangeTag) {
							if (endMark == null) {
								endMark = (RangeTag) temporary;
							}
						} else if (temporary != null) {
							resolveTagValue((Tag) temporary, globalVariables);
							localVariables.putTag((Tag) temporary);
						}
					}
				}

				//子资源定义变量支持 文本替换模式
				if ("insert".equals(name) && StringUtils.hasIndex(params, 0)) {
					value = insertLoop(localVariables, globalVariables, params, endMark);
				} else if ("data".equals(name) && StringUtils.hasElements(params)) {
					parseData(localVariables, globalVariables, params);
				} else if ("set".equals(name)) {
					//赋值/修改
					applySet(localVariables, globalVariables);
				} else if ("unset".equals(name)) {
					//取消赋值
					for (Object key : localVariables.keySet()) {
						// unset removes each named key and ignores any values given with it.
						globalVariables.remove(key);
					}
				} else if ("put".equals(name)) {
					//设置值
					value = resolvePut(params, localVariables, globalVariables);
				} else if ("for".equals(name)) {
					//循环执行
					matcher.appendReplacement(buffer, "");
					// Collects the body up to the matching endfor, counting nested for tags so
					// that their endfor stays in the body. For each index, the loop variable is
					// set in globalVariables and processDirectives runs again on the body. With no
					// range, or with start above end, the body is emitted once without processing.
					StringBuffer loopBuffer = new StringBuffer();
					int cAntiRecursion = 0;
					while (matcher.find()) {
						matcher.appendReplacement(loopBuffer, "");
						String tmpEnd = matcher.group(1);
						if ("endfor".equals(tmpEnd)) {
							if (cAntiRecursion > 0) {
								cAntiRecursion--;
								loopBuffer.append(matcher.group(0));
							} else {
								if (endMark != null && endMark.start <= endMark.end) {
									for (int i = endMark.start; i <= endMark.end; i++) {
										globalVariables.putLoopIndex(endMark, Integer.valueOf(i));
										buffer.append(processDirectives(loopBuffer.toString(), globalVariables));
									}
								} else {
									buffer.append(loopBuffer);
								}

								// Resumes the outer scan after the closing endfor.
								continue directiveLoop;
							}
						} else {
							if ("for".equals(tmpEnd)) {
								cAntiRecursion++;
							}
							loopBuffer.append(matcher.group(0));
						}
					}

					// No closing endfor: emit the rest unchanged
					buffer.append(loopBuffer);
					matcher.appendTail(buffer);
					return buffer.toString();
				} else if (ifDirectivePattern.matcher(name).matches()) {
					matcher.appendReplacement(buffer, "");
					// The condition is evaluated before the body is gathered. Nesting counts every
					// if variant so that inner endif tags stay in the body. A false condition
					// drops the body entirely.
					StringBuffer ifContentBuffer = new StringBuffer();
					boolean eligible = evaluateCondition(name, localVariables, globalVariables);
					int cAntiRecursion = 0;
					while (matcher.find()) {
						matcher.appendReplacement(ifContentBuffer, "");
						String tmpEnd = matcher.group(1);
						if ("endif".equals(tmpEnd)) {
							if (cAntiRecursion > 0) {
								cAntiRecursion--;
								ifContentBuffer.append(matcher.group(0));
							} else {
								if (eligible) {
									buffer.append(processDirectives(ifContentBuffer.toString(), globalVariables));
								}

								continue directiveLoop;
							}
						} else {
							if (ifDirectivePattern.matcher(matcher.group(1)).matches()) {
								cAntiRecursion++;
							}

							ifContentBuffer.append(matcher.group(0));
						}
					}

					// No closing endif: emit the rest unchanged
					buffer.append(ifContentBuffer);
					matcher.appendTail(buffer);
					return buffer.toString();
				}
			}

			// Other directives are replaced by their output; set, unset, data and stray endif or
			// endfor tags output nothing.
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
		}

		matcher.appendTail(buffer);
		scriptText = buffer.toString();

		time = System.currentTimeMillis() - time;
		LogHelper.verbose("ResourceText", "insert process in time : " + time + "ms");
		return scriptText;
	}

	private static String indexedName(String name, int index) {
		return name + "[" + index + "]";
	}

	private static String bracketedKey(String key, String index) {
		return key + (index != null ? "[" + index + "]" : "");
	}

	private static String indexedKey(String key, String value, String subValue) {
		return key + (value != null ? ("[" + value + (subValue != null ? ("," + subValue) : "") + "]") : "");
	}

	/**
	 * The optional digit selects one of the ten counter slots kept in expandPlaceholders.
	 */
	private static final Pattern counterPattern = Pattern.compile("^@_COUNTER(?:_(\\d))?$"),
			counterLastPattern = Pattern.compile("^@_COUNTER(?:_(\\d))?_LAST$");

	/**
	 * Returns this for chaining. It only matters before the first uncached load, since a cache hit
	 * returns text read in whichever mode first filled the cache.
	 */
	public TemplateResource setLineMode(boolean lineMode) {
		this.lineMode = lineMode;
		return this;
	}

	@Override
	public String getSourceUri() throws IOException {
		return renderOutput(processTemplate);
	}

	@Override
	public InputStream openStream() {
		return super.openStream();
	}

	/**
	 * Supplies each fresh top-level variable map used by rendering.
	 */
	protected Variables newVariables() {
		return new Variables();
	}

	public TemplateResource createResource(String path) {
		throw null;
	}

	public boolean isRecursive() {
		return processTemplate;
	}
}
