#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins the ids of the literal resource tables
(common/AppResources, submanagement/AppResources, firmware/AppResources, roomeq/AppResources)
for every resource of that name that src/main/res defines. Run from the repo root after adding resources."""
import glob, os, re

JAVA = 'src/main/java/com/tortenor/db_subwoofers/'
TABLES = ['common/AppResources.java', 'submanagement/AppResources.java',
          'firmware/AppResources.java', 'roomeq/AppResources.java']
TYPES = {0x06: 'color', 0x08: 'drawable', 0x09: 'id', 0x0b: 'layout', 0x0f: 'string'}
RES = 'src/main/res'

pins = {}
for t in TABLES:
    for name, value in re.findall(r'\b([A-Za-z_]\w*)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', open(JAVA + t).read()):
        v = int(value, 0)
        kind = TYPES.get((v >> 16) & 0xff)
        if kind and v >> 24 == 0x7f:
            old = pins.setdefault((kind, name), v)
            if old != v:
                print('conflict: %s/%s %x %x' % (kind, name, old, v))

defined = set()
for f in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(f)).split('-')[0]
    if folder in ('layout', 'drawable', 'anim', 'menu', 'xml'):
        defined.add((folder, os.path.basename(f).split('.')[0]))
    text = open(f, errors='ignore').read() if f.endswith('.xml') else ''
    for kind, name in re.findall(r'<(string|color|drawable|dimen)\s+name="([^"]+)"', text):
        defined.add((kind, name))
    for name in re.findall(r'<item\s+(?:type="id"\s+name|name="([^"]+)"\s+type="id")="?([^"\s/>]*)', text):
        defined.add(('id', name[0] or name[1]))
    for name in re.findall(r'@\+id/(\w+)', text):
        defined.add(('id', name))

seen = {}
lines = []
for (kind, name), v in sorted(pins.items(), key=lambda p: p[1]):
    if (kind, name) in defined:
        if v in seen:
            print('same id for %s and %s' % (seen[v], name))
            continue
        seen[v] = name
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, v))
        if kind == 'id':  # aapt takes an id made by @+id in a layout as undefined for <public>
            lines.append('    <item type="id" name="%s" />' % name)
with open(RES + '/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/gen_public.py: the ids of the literal resource tables. -->\n<resources>\n')
    out.write('\n'.join(lines) + '\n</resources>\n')
print('%d pinned of %d table entries' % (len(lines), len(pins)))
