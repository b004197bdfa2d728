# Pins aapt's resource table to R.java: writes values/public.xml (every R.java entry that
# the resource folders define) and values/ids.xml (every R.java id) into the output folder.
import os, re, sys
from xml.etree import ElementTree

r_java, out_dir, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]

entries = []
kind = None
for line in open(r_java, encoding='utf-8'):
	m = re.search(r'static final class (\w+)', line)
	if m:
		kind = m.group(1)
		continue
	m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
	if m and kind != 'styleable':
		entries.append((kind, m.group(1), int(m.group(2), 0)))

value_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
	'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'integer': 'integer',
	'bool': 'bool', 'plurals': 'plurals', 'drawable': 'drawable'}
defined = set()
for res in res_dirs:
	if not os.path.isdir(res):
		continue
	for folder in os.listdir(res):
		kind = folder.split('-')[0]
		path = os.path.join(res, folder)
		for name in os.listdir(path):
			if kind != 'values':
				defined.add((kind, name.split('.')[0]))
				continue
			for el in ElementTree.parse(os.path.join(path, name)).getroot():
				if el.tag == 'declare-styleable':
					for attr in el.iter('attr'):
						if not attr.get('name').startswith('android:'):
							defined.add(('attr', attr.get('name')))
				elif el.tag == 'item':
					defined.add((el.get('type'), el.get('name')))
				elif el.tag in value_tags:
					defined.add((value_tags[el.tag], el.get('name')))

values = os.path.join(out_dir, 'values')
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for kind, name, value in entries:
		if kind == 'id' or (kind, name) in defined:
			f.write('\t<public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, value))
	f.write('</resources>\n')
with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for kind, name, value in entries:
		if kind == 'id':
			f.write('\t<item type="id" name="%s" />\n' % name)
	f.write('</resources>\n')
